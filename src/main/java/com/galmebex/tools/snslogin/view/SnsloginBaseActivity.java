/*
 * Base activity for the login screens. From API 30 on, it draws the window behind the system bars,
 * then pads the content view by the bar heights and fills that area with a fixed color.
 */
package com.galmebex.tools.snslogin.view;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.galmebex.tools.snslogin.R;

public abstract class SnsloginBaseActivity extends AppCompatActivity {
    private void enableEdgeToEdge() {
        // Below API 30 the window keeps its default layout, so nothing is padded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            // Pad the content by the system bars and paint the area behind them
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
                    (v, insets) -> {
                        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                        // Only the top and bottom are padded, so side insets are not applied. The
                        // insets are returned unconsumed so that child views still receive them.
                        v.setPadding(0, systemInsets.top, 0, systemInsets.bottom);
                        v.setBackgroundColor(
                                getResources().getColor(
                                        R.color.member_page_color4)
                        );
                        return insets;
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableEdgeToEdge();
    }
}
