/*
 * Wraps the root of the dialog_custom_layout layout, whose top element must be a LinearLayout;
 * inflate() builds the views and bind() casts and wraps an existing root.
 */
package com.velrario.android.control.app.x32q.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.velrario.android.control.app.x32q.R;

public final class DialogCustomLayoutBinding implements ViewBinding {
  private final LinearLayout rootView;

  private DialogCustomLayoutBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static DialogCustomLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogCustomLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and calling addView separately keeps the returned view as
    // the inflated root; with attachToParent true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.dialog_custom_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogCustomLayoutBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout fails here with ClassCastException.
    return new DialogCustomLayoutBinding((LinearLayout) rootView);
  }
}
