/*
 * ButterKnife binding for AddRestaurantEvaluate. The constructor fills the input, hint, photo
 * grid, four rating bars, anonymity box, submit button and container from the activity's view,
 * checking each by id and type, and routes submit clicks to report. unbind nulls those fields,
 * detaches the click listener and clears the target, and it throws if called twice.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevik.mind.view.ColoredRatingBar;
import com.dorvevik.mind.view.MyGridView;

public class AddRestaurantEvaluate_ViewBinding implements Unbinder {
  protected AddRestaurantEvaluate target;

  private View submitView;

  @UiThread
  public AddRestaurantEvaluate_ViewBinding(AddRestaurantEvaluate target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, when the id is missing or the view's
    // type differs.
    target.input = Utils.findRequiredViewAsType(source, R.id.input, "field 'input'", EditText.class);
    target.inputHint = Utils.findRequiredViewAsType(source, R.id.input_pic_hint, "field 'inputHint'", TextView.class);
    target.imgGv = Utils.findRequiredViewAsType(source, R.id.add_img_grid, "field 'imgGv'", MyGridView.class);
    target.allRating = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'allRating'", ColoredRatingBar.class);
    target.tasteRating = Utils.findRequiredViewAsType(source, R.id.taste_rating_bar, "field 'tasteRating'", ColoredRatingBar.class);
    target.enviRating = Utils.findRequiredViewAsType(source, R.id.env_rating_bar, "field 'enviRating'", ColoredRatingBar.class);
    target.serRating = Utils.findRequiredViewAsType(source, R.id.ser_rating_bar, "field 'serRating'", ColoredRatingBar.class);
    target.hideName = Utils.findRequiredViewAsType(source, R.id.hide_name, "field 'hideName'", CheckBox.class);
    View view;
    // One lookup serves both the submit field and the report method, and the view is kept so
    // unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.submit, "field 'submit' and method 'report'");
    target.submit = Utils.castView(view, R.id.submit, "field 'submit'", Button.class);
    submitView = view;
    view.setOnClickListener(new SubmitListener(this, target));
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AddRestaurantEvaluate target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.input = null;
    target.inputHint = null;
    target.imgGv = null;
    target.allRating = null;
    target.tasteRating = null;
    target.enviRating = null;
    target.serRating = null;
    target.hideName = null;
    target.submit = null;
    target.container = null;

    // Without this, the button would still reach the activity after unbind.
    submitView.setOnClickListener(null);
    submitView = null;

    this.target = null;
  }

  /** Click on the view bound to {@code report}: calls it (ButterKnife ignores repeats within one frame). */
  static class SubmitListener extends DebouncingOnClickListener {
    private final AddRestaurantEvaluate target;

    SubmitListener(AddRestaurantEvaluate_ViewBinding binding, AddRestaurantEvaluate target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.report();
    }
  }
}
