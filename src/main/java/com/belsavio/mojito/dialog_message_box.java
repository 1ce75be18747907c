/*
 * Shows modal alert dialogs on the UI thread of the shared Instance activity, so callers may be on
 * any thread. Each method stores its text (and title) in static fields, then posts a Runnable
 * through runOnUiThread that builds a dialog which cannot be cancelled, sets MessageBoxIsShown and
 * shows it. Pressing a button dismisses the dialog, clears the flag and, in the Handler variants,
 * sends an empty Message to the caller's Handler. One flag is shared by all dialogs, so it turns
 * false when any of them is closed.
 */
package com.belsavio.mojito;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class dialog_message_box
{
  /**
   * Used both as the dialog context and to reach the UI thread; must be set before any show call.
   */
  static public Activity Instance;
  /**
   * ErrorMessage and Title keep the latest call's values; each dialog shows the text and title it
   * was called with and reports to that call's handlers.
   */
  static public String ErrorMessage;
  static public String Title;
  /**
   * Set inside the posted Runnable, so it stays false between the call and the moment the UI
   * thread actually builds the dialog.
   */
  static public boolean MessageBoxIsShown;

  /**
   * OK-only box with no title and no callback; the caller only learns it was closed by polling
   * MessageBoxIsShown.
   */
  static public void showMessageBox(String text)
  {
    ErrorMessage = text;

    final Runnable runnable = new Runnable()
      {
        public void run()
        {
          AlertDialog  alertDialog = new AlertDialog.Builder(dialog_message_box.Instance).create();

          MessageBoxIsShown = true;
          // Back key and outside touches cannot close it, so the button is the only path that
          // resets the flag.
          alertDialog.setCancelable(false);
          alertDialog.setMessage(text);
          alertDialog.setButton ("OK", new DialogInterface.OnClickListener() {
              public void onClick (DialogInterface dialog, int which) {
                  dialog.dismiss();
                  MessageBoxIsShown = false;
              }} );

          alertDialog.show();
        }
      };
    Instance.runOnUiThread(runnable);

  }

  /**
   * The Handler's thread receives the Message after the dialog is dismissed; the Message carries
   * no what or obj, so its arrival alone means OK was pressed.
   */
  static public void showMessageBox (final String title, String text, Handler callbackHandler)
  {
    ErrorMessage = text;
    Title = title;

    final Runnable runnable = new Runnable()
      {
        public void run()
        {
          AlertDialog  alertDialog = new AlertDialog.Builder(dialog_message_box.Instance).create();

          MessageBoxIsShown = true;
          alertDialog.setCancelable(false);
          alertDialog.setMessage(text);
          alertDialog.setTitle (title);
          alertDialog.setButton ("OK", new DialogInterface.OnClickListener() {
              public void onClick (DialogInterface dialog, int which) {
                  dialog.dismiss();
                  MessageBoxIsShown = false;
                  Message  message = new Message();
                  // callbackHandler must not be null, or the click throws on the UI thread.
                  callbackHandler.sendMessage(message);

          }} );

          alertDialog.show();
        }
      };
    Instance.runOnUiThread(runnable);
  }

  /**
   * Two-button variant: the caller tells the answer apart only by which of its two Handlers
   * receives the empty Message.
   */
  static public void showYesNoMessageBox (final String title, String text, Handler callbackHandler, Handler altCallbackHandler)
  {
    ErrorMessage = text;
    Title = title;

    final Runnable runnable = new Runnable()
      {
        public void run()
        {
          AlertDialog  alertDialog = new AlertDialog.Builder(dialog_message_box.Instance).create();

          MessageBoxIsShown = true;
          alertDialog.setCancelable(false);
          alertDialog.setMessage(text);
          alertDialog.setTitle (title);
          // BUTTON_POSITIVE and BUTTON_NEGATIVE are separate slots, so the second setButton adds a
          // button instead of replacing the first.
          alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
              public void onClick (DialogInterface dialog, int which) {
                  dialog.dismiss();
                  MessageBoxIsShown = false;
                  Message  message = new Message();
                  callbackHandler.sendMessage(message);

          }} );

          alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
              public void onClick (DialogInterface dialog, int which) {
                  dialog.dismiss();
                  MessageBoxIsShown = false;
                  Message  message = new Message();
                  // "No" is reported to altCallbackHandler and "Yes" to callbackHandler.
                  altCallbackHandler.sendMessage(message);

          }} );

          alertDialog.show();
        }
      };
    Instance.runOnUiThread(runnable);
  }

}
