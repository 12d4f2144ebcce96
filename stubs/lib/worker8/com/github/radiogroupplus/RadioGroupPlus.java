// Stand-in for RadioGroupPlus of the worker8 radiogroupplus library (not served): a LinearLayout
// that keeps one RadioButton checked among all its descendants, however deeply they are nested.
package worker8.com.github.radiogroupplus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class RadioGroupPlus extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGroupPlus group, int checkedId);
    }

    private int checkedId = View.NO_ID;
    private boolean updating;
    private OnCheckedChangeListener listener;

    private final CompoundButton.OnCheckedChangeListener buttonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (!updating && isChecked) {
                select(button.getId());
            }
        }
    };

    public RadioGroupPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void check(int id) {
        if (id != checkedId) {
            select(id);
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Buttons are hooked once, here at inflation, so in this stub a RadioButton added to the
        // group later is never watched or unchecked. The library's RadioGroupPlus, like Android's
        // RadioGroup, hooks buttons as they are added.
        watch(this);
    }

    /** Hooks every RadioButton below group; one checked in the layout becomes the selection. */
    private void watch(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(buttonListener);
                if (((RadioButton) child).isChecked()) {
                    setButtons(child.getId());
                    checkedId = child.getId();
                }
            } else if (child instanceof ViewGroup) {
                watch((ViewGroup) child);
            }
        }
    }

    private void select(int id) {
        setButtons(id);
        checkedId = id;
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    /** Checks the button with this id and unchecks every other one. */
    private void setButtons(int id) {
        updating = true;
        setButtons(this, id);
        updating = false;
    }

    private void setButtons(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(child.getId() == id);
            } else if (child instanceof ViewGroup) {
                setButtons((ViewGroup) child, id);
            }
        }
    }
}
