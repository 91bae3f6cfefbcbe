// Stand-in for the appcompat library's AppCompatActivity (not served here): the support FragmentActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * No getSupportActionBar or delegate.
 */
public class AppCompatActivity extends FragmentActivity {
}
