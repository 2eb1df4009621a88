/*
 * Selection callback that reports a clicked position or clears every selection.
 */
package com.cylarel.gch.callback;

public interface SelectCallback {
    //单击某元素
    public void select(int position);

    //删除全部选择状态
    public void selectBack();
}
