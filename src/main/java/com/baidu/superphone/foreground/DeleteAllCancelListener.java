/*
 * Answers a dialog button by cancelling the dialog; the button index is ignored, so any button
 * wired to it only closes the dialog.
 */
package com.baidu.superphone.foreground;

import android.content.DialogInterface;

class DeleteAllCancelListener
  implements DialogInterface.OnClickListener
{
  final DeleteAllClickListener owner;

  DeleteAllCancelListener(DeleteAllClickListener owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Cancel only closes the dialog; nothing is deleted.
    dialog.cancel();
  }
}
