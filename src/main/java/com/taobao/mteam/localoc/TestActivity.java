/*
 * Test screen whose debug button sets the storage path, then requests one location calculation.
 */
package com.taobao.mteam.localoc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public class TestActivity extends Activity
{

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
  }

  public void onDebugClicked(View view) {
      LocalLocation locate = LocalLocation.getInstance();
      locate.init(this) ;
      
      // The handler posts to the calling thread's looper, so after 5000 ms the location call runs
      // there with a fixed scan string and angle 60.
      new Handler().postDelayed(new Runnable() {
          public void run() {
              LocalLocation locate = LocalLocation.getInstance();
              locate.calcLocation("D03972CD7610#-73$7C669D8F80A4#-88$7C669D8B8A97#-87", 60);
          }
      }, 5000) ;
  }
}
