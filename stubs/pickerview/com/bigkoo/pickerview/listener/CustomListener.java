// Stand-in for com.bigkoo.pickerview: sets up the caller's own picker layout once it is inflated.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
