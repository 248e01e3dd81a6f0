/*
 * Base for transport settings, which subclasses fill from a file path.
 */
package com.dalrelor.communicate;

public abstract class CommParameter {

    public abstract void initFromFile(String filePath);

}
