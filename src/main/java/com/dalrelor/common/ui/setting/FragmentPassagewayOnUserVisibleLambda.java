/*
 * A one-argument callback that takes a Boolean, shows or hides both of the passageway's lines, and
 * then asks the touch canvas to redraw. Either line is skipped when it is null.
 */
package com.dalrelor.common.ui.setting;

final class FragmentPassagewayOnUserVisibleLambda
  extends kotlin.jvm.internal.Lambda<kotlin.Unit>
  implements kotlin.jvm.functions.Function1<java.lang.Boolean, kotlin.Unit> {

  private final com.dalrelor.common.ui.setting.FragmentPassageway passageway;

  FragmentPassagewayOnUserVisibleLambda(com.dalrelor.common.ui.setting.FragmentPassageway passageway) {
    super(1);
    this.passageway = passageway;
  }

  @java.lang.Override()
  public kotlin.Unit invoke(java.lang.Boolean it) {
    // Unboxes the Boolean and forwards it to the primitive overload, so a null argument throws
    // here.
    invoke(it.booleanValue());
    return kotlin.Unit.INSTANCE;
  }

  public final void invoke(boolean it) {
    com.dalrelor.common.widget.DrawLineData leftLine = this.passageway.leftLine;
    if (leftLine != null) {
      leftLine.setShow(it);
    }
    com.dalrelor.common.widget.DrawLineData rightLine = this.passageway.rightLine;
    if (rightLine != null) {
      rightLine.setShow(it);
    }
    com.dalrelor.drawlineview.TouchPointCanvasView canvasView = this.passageway.touchPointCanvasView;
    // The canvas must be initialised before this runs, or an uninitialized-property exception is
    // thrown. The lines are updated before this check either way.
    if (canvasView == null) {
      kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("touchPointCanvasView");
    }
    canvasView.postInvalidate();
  }
}
