package com.app.common.base.dialog;

/** The answer of a confirm dialog: 1 for the positive button, 0 for the negative one. */
public interface ConfirmCallback {
    void onButtonClick(int button);
}
