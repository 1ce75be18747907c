/*
 * Drives the soft keyboard for a text field owned by a NativeActivity. setupKeyboardForEditText
 * must run first to store the field and attach a key listener that consumes nothing.
 * showSoftKeyboard then loads the given text, focuses the field, replaces the text watcher that
 * snapshots the field into characters, and toggles the keyboard. Both show and hide call
 * toggleSoftInput, so each call flips the keyboard's current state rather than forcing it.
 */
package com.belsavio.mojito;

import android.app.NativeActivity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class input_virtual_keyboard
{
  static public NativeActivity Instance;
  static public EditText EditTextField;
  /**
   * Last snapshot taken by the watcher; reset to empty on each show.
   */
  static public String characters;


  static public void setupKeyboardForEditText(EditText editText)
  {
    EditTextField = editText;

    // Every key callback returns false, so key events pass on to default handling; only DEL is
    // logged.
    EditTextField.setKeyListener(
      new KeyListener()
      {
        @Override
        public boolean onKeyUp (View view, Editable text, int keyCode, KeyEvent event)
        {

          return false;
        }

        @Override
        public int getInputType ()
        {
          return InputType.TYPE_CLASS_TEXT;
        }

        @Override
        public boolean onKeyOther (View view, Editable text, KeyEvent event)
        {
          return false;
        }

        @Override
        public boolean onKeyDown (View view, Editable text, int keyCode, KeyEvent event)
        {
          if(keyCode == KeyEvent.KEYCODE_DEL)
              System.out.println("delete pressed");
          return false;
        }

        @Override
        public void clearMetaKeyState(View view, Editable text, int state)
        {
        }
      }
    );
  }


  static public void hideSoftKeyboard()
  {
    InputMethodManager imm = (InputMethodManager)Instance.getSystemService(Context.INPUT_METHOD_SERVICE);
    // This is a toggle, so it hides the keyboard only if it is currently shown.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
  }


  /**
   * Kept static so the next showSoftKeyboard can remove the previous watcher.
   */
  static public TextWatcher textWatcher;

  static public void showSoftKeyboard(String text)
  {
    // Clearing before setText leaves only the new text in the field, as an editable buffer.
    EditTextField.getText().clear();
    EditTextField.setText(text, TextView.BufferType.EDITABLE);
    EditTextField.setSelected(true);
    EditTextField.requestFocus();


    characters = "";
    // The watcher of an earlier call goes, so only this one is left to fire.
    EditTextField.removeTextChangedListener(textWatcher);
    textWatcher = new TextWatcher()
    {
      public void afterTextChanged (Editable s)
      {
        return;
      }

      // Receives the text as it was before the edit and records it only when some characters are
      // about to be replaced or deleted. Example: field "abc", user deletes "c": s is "abc" and
      // count is 1, so characters becomes "abc"; typing at the end has count 0 and records
      // nothing.
      public void beforeTextChanged (CharSequence s, int start, int count, int after)
      {
        if (s.toString().compareTo(characters) != 0)
            {
              if (count > 0)
                {
                  System.out.println(s.toString() + "is different from " + characters);
                  characters = s.toString();
                }
            }
      }

      public void onTextChanged (CharSequence s, int start, int before, int count)
      {
        return;
      }
    };
    EditTextField.addTextChangedListener(textWatcher);

    InputMethodManager imm = (InputMethodManager)Instance.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
  }

}
