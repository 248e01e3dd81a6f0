// Stand-in for com.monke.basemvplib.IView (MVP base library, not served by any registry): the view marker.
package com.monke.basemvplib;

public interface IView {
}
