package com.galmebex.tools.snslogin.viewmodel;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Click handler bound to the layouts' "presenter" variable.
 */
public interface ClickPresenter {
    void onClick(@NonNull View view);
}
