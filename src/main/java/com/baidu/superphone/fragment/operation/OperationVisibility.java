/*
 * Lets a panel show or hide a part of the screen through two calls, without touching that part's
 * views.
 */
package com.baidu.superphone.fragment.operation;

/**
 * A part of the screen that the panels show and hide (the query suggestions).
 */
public interface OperationVisibility {
    void show();

    void hide();
}
