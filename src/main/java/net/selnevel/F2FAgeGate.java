/*
 * Shows a full-window popup with a ten-key pad where the user enters a one- or two-digit age, then
 * saves it through F2FAndroidJNI when OK is pressed with a value from 1 to 99. initializeUI must
 * run before onShow, onHide or any key press, because it inflates the layout, builds the popup and
 * fills every button and text field. Digit presses build the inputAge string, each change to the
 * shown text runs onInputChanged to enable or disable OK, and a valid submit hides the popup.
 * onShow and onHide report each change to native code through callbackAgeGateState with ON_SHOW or
 * ON_HIDE.
 */
package net.selnevel;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotor.afterburnerclimax.AfterBurnerClimax;
import com.calvotor.afterburnerclimax.R;
import com.calvotor.f2fextension.F2FAndroidJNI;

public class F2FAgeGate {
    private static final String LOG_TAG = "GoGameAgeGate";

    private RelativeLayout mMainActivityLayout;

    private RelativeLayout ageGateView;
    private PopupWindow popupWindow;

    private Activity m_act;

    public F2FAgeGate(Activity act) {
        m_act = act;
    }

    /**
     * The activity given to the constructor must be of the type that supplies getLayoutWrapper,
     * otherwise the cast below throws ClassCastException.
     */
    public void initializeUI() {
        Activity act = m_act;

        LayoutInflater inflater = act.getLayoutInflater();

        mMainActivityLayout = ((AfterBurnerClimax) act).getLayoutWrapper();
        // The wrapper is passed only so layout params resolve; attachToRoot is false, so the popup
        // hosts the view rather than the wrapper.
        ageGateView = (RelativeLayout) inflater.inflate(R.layout.f2f_age_gate,
                mMainActivityLayout, false);
        ageGateView.setVisibility(View.INVISIBLE);
        // MATCH_PARENT for both sides, so the popup covers the whole window.
        popupWindow = new PopupWindow(ageGateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(ageGateView);

        btn_Clear = (Button) ageGateView.findViewById(R.id.btn_clear);
        btn_Clear.setText(F2FGETSTR(2000003));

        btn_OK = (Button) ageGateView.findViewById(R.id.btn_ok);
        btn_OK.setText(F2FGETSTR(F2FAndroidJNI.F2F_STR_DIALOG_BUTTON_OK));

        text_title = (TextView) ageGateView.findViewById(R.id.age_gate_title);
        if (null != text_title) {
            // The title text key is chosen by whether a positive age is already stored.
            if (F2FAndroidJNI.getAge() > 0) {
                text_title
                        .setText(F2FGETSTR(28));
            } else {
                text_title
                        .setText(F2FGETSTR(2000002));
            }
        }
        btn_0 = (Button) ageGateView.findViewById(R.id.btn_0);
        btn_1 = (Button) ageGateView.findViewById(R.id.btn_1);
        btn_2 = (Button) ageGateView.findViewById(R.id.btn_2);
        btn_3 = (Button) ageGateView.findViewById(R.id.btn_3);
        btn_4 = (Button) ageGateView.findViewById(R.id.btn_4);
        btn_5 = (Button) ageGateView.findViewById(R.id.btn_5);
        btn_6 = (Button) ageGateView.findViewById(R.id.btn_6);
        btn_7 = (Button) ageGateView.findViewById(R.id.btn_7);
        btn_8 = (Button) ageGateView.findViewById(R.id.btn_8);
        btn_9 = (Button) ageGateView.findViewById(R.id.btn_9);

        tv_input_age = (TextView) ageGateView.findViewById(R.id.tv_input_age);

        // Empties inputAge and disables OK; the text watcher is not attached yet, so
        // onInputChanged runs only through this direct call.
        ClearInput();

        int savedAge = F2FAndroidJNI.getAge();
        // A stored age is shown for display only; inputAge stays empty, so OK stays disabled until
        // a digit is pressed.
        if (savedAge > 0) {
            tv_input_age.setText(Integer.toString(savedAge));
        } else {
            tv_input_age.setText(" ");
        }

        btn_Clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ClearInput();
            }
        });

        btn_OK.setEnabled(false);
        btn_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SubmitAge();
            }
        });

        btn_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ButtonNumberPress(0);
            }
        });
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ButtonNumberPress(1);
            }
        });
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ButtonNumberPress(2);
            }
        });
        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ButtonNumberPress(3);
            }
        });
        btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ButtonNumberPress(4);
            }
        });
        btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ButtonNumberPress(5);
            }
        });
        btn_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ButtonNumberPress(6);
            }
        });
        btn_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ButtonNumberPress(7);
            }
        });
        btn_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ButtonNumberPress(8);
            }
        });
        btn_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ButtonNumberPress(9);
            }
        });

        // Every setText on the age field fires onTextChanged, so digit presses and Clear re-check
        // the OK button through this watcher.
        tv_input_age.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                onInputChanged();
            }
        });
    }

    private void ClearInput() {
        inputAge = "";
        tv_input_age.setText(inputAge);
        onInputChanged();
    }

    private void SubmitAge() {
        try {
            if (inputAge == "") {
                return;
            }

            // Input holds at most two digits, so parsing cannot overflow.
            int ageValue = Integer.parseInt(inputAge);

            // Only 1 to 99 is saved and closes the gate; an input of "0" or "00" leaves the popup
            // open.
            if (0 < ageValue && 99 >= ageValue) {
                F2FAndroidJNI.saveAge(ageValue);
                onHide();
            }

        } catch (Exception e) {
            // A failed parse or save is logged at debug level and the popup stays shown.
            Log.d(this.getClass().toString(), e.getStackTrace().toString());
        }
    }

    private void ButtonNumberPress(int key) {
        // Caps the input at two digits. For example, pressing 0 then 7 gives "07", which parses to
        // 7 and enables OK, while 0 alone gives 0 and keeps OK disabled.
        if (inputAge.length() >= 2) {
            return;
        }
        inputAge += String.valueOf(key);
        tv_input_age.setText(inputAge);
    }

    /**
     * OK is enabled only when the entered digits parse to a value from 1 to 99.
     */
    private void onInputChanged() {
        if (inputAge.equals("")) {
            btn_OK.setEnabled(false);
        } else {
            int ageValue = Integer.valueOf(inputAge);
            if (ageValue > 0 && ageValue <= 99) {
                btn_OK.setEnabled(true);
            } else {
                btn_OK.setEnabled(false);
            }
        }
    }

    public void onShow(boolean animated) {
        // With no gravity and a zero offset, the popup is placed at the top-left of the window
        // that holds the layout wrapper.
        popupWindow.showAtLocation(mMainActivityLayout, Gravity.NO_GRAVITY, 0,
                0);
        // Re-applies the popup's size and position right after it is shown.
        popupWindow.update();
        ageGateView.setVisibility(View.VISIBLE);
        // Native code is told of the show only after the view has been made visible.
        callbackAgeGateState(ON_SHOW);
    }

    public void onHide() {
        popupWindow.dismiss();
        ageGateView.setVisibility(View.INVISIBLE);
        // Native code is told of the hide after the popup is dismissed, including when a valid age
        // was just submitted.
        callbackAgeGateState(ON_HIDE);
    }

    Button btn_OK;
    Button btn_Clear;
    Button btn_0;
    Button btn_1;
    Button btn_2;
    Button btn_3;
    Button btn_4;
    Button btn_5;
    Button btn_6;
    Button btn_7;
    Button btn_8;
    Button btn_9;
    String inputAge = "";
    TextView tv_input_age;
    TextView text_title;

    /**
     * State codes passed to callbackAgeGateState.
     */
    public static final int ON_SHOW = 0, ON_HIDE = 1;

    /**
     * Display strings are looked up in native code by integer key.
     */
    public static native String F2FGETSTR(int key);

    public static native void callbackAgeGateState(int state);
}
