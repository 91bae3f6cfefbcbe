package com.bravelio.jams.views.activities

import android.support.v7.app.AppCompatActivity

/** Common superclass of the app's activities **/
abstract class BaseActivity : AppCompatActivity()
