/*
 * Hosts a React Native screen inside a fragment, with the native title bar hidden. start launches
 * it, optionally with a project id in the intent. onCreate builds a fragment with launch options
 * and shows either it or a fragment the manager restored under the same tag. Back presses and
 * activity results go to the fragment's React instance manager when there is one, and back falls
 * to the default behaviour otherwise. invokeDefaultOnBackPressed is how the React side hands an
 * unhandled back press back to the activity.
 */
package com.welveza.cooperationRN;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.seltetro.rn.modules.MedlipsReactPackage;
import com.welveza.minions.wrapper.XslReactNativeFragment;
import com.welveza.minions.wrapper.XslReactNativeInitializer;

import java.util.Arrays;
import java.util.List;

public class RNActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

  @Override
  public void invokeDefaultOnBackPressed() {
    // This calls super directly instead of this class's onBackPressed, so the press is not routed
    // into React again.
    super.onBackPressed();
  }

  private XslReactNativeFragment cooperationFragment;
  private String projectId;

  public static void start(Context context) {
    Intent intent = new Intent(context, RNActivity.class);
    context.startActivity(intent);
  }

  public static void start(Context context, String projectId) {
    Intent intent = new Intent(context, RNActivity.class);
    intent.putExtra("KEY_PROJECT_ID", projectId);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notification);
    findViewById(com.obleren.R.id.title_bar).setVisibility(View.GONE);
    // projectId has to be read before getFragentment runs, because that method copies it into the
    // launch options.
    projectId = getIntent().getStringExtra("KEY_PROJECT_ID");
    // A new fragment is built on every create, even after recreation. The tag used for lookup
    // comes from its class name, matching the tag given in showFragment.
    Fragment fragment = getFragentment();
    Fragment restored = getSupportFragmentManager()
        .findFragmentByTag(fragment.getClass().getSimpleName());
    // When a restored fragment is found, the field is repointed at it, so back and result
    // forwarding reach the fragment actually on screen.
    if (restored instanceof XslReactNativeFragment) {
      cooperationFragment = (XslReactNativeFragment) restored;
      fragment = restored;
    }
    showFragment(fragment);
  }

  private Fragment getFragentment() {
    Bundle launchOptions = new Bundle();
    launchOptions.putString("environment",
        MedclipsPropertyUtil.getInstance().isProdEnvironment() ? "production" : "development");
    launchOptions.putString("push", getIntent().getStringExtra("EXTRA_KEY_EXTRA_STRING"));
    // The project id is included only when non-empty. The push extra is passed even when null.
    if (!TextUtils.isEmpty(projectId)) launchOptions.putString("projectId", projectId);
    List<ReactPackage> packages = Arrays.asList(new MedlipsReactPackage());
    XslReactNativeInitializer.init(true, packages);
    cooperationFragment = XslReactNativeFragment
        .newInstance("cooperation", "cooperation.android.bundle", launchOptions, packages, false);
    return cooperationFragment;
  }

  private void showFragment(Fragment fragment) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // A restored fragment is already added, so it is only shown. A new one is added into the frame
    // layout under its class-name tag.
    if (fragment.isAdded()) {
      transaction.show(fragment);
    } else {
      transaction.add(com.obleren.R.id.framelayout, fragment, fragment.getClass().getSimpleName());
    }
    // Committing while allowing state loss avoids an exception if state was already saved, at the
    // cost that this change may not be kept on restore.
    transaction.commitAllowingStateLoss();
  }

  @Override
  public void onBackPressed() {
    // The fragment, its host and the instance manager can each be null, and any null falls back to
    // the default back behaviour.
    if (cooperationFragment != null && cooperationFragment.getReactHost() != null
        && cooperationFragment.getReactHost().getReactInstanceManager() != null) {
      cooperationFragment.getReactHost().getReactInstanceManager()
          .onBackPressed();
    } else {
      super.onBackPressed();
    }
  }

  @java.lang.Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Super runs first so other receivers still get the result. React receives it only when an
    // instance manager exists.
    super.onActivityResult(requestCode, resultCode, data);
    if (cooperationFragment != null && cooperationFragment.getReactHost() != null
        && cooperationFragment.getReactHost().getReactInstanceManager() != null) {
      cooperationFragment.getReactHost().getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
    }
  }
}
