package com.baidu.superphone.foreground;

import android.content.DialogInterface;

class CancelClickListener2
  implements DialogInterface.OnClickListener
{
  final DeleteAllClickListener owner;

  CancelClickListener2(DeleteAllClickListener paramDeleteAllClickListener)
  {
    this.owner = paramDeleteAllClickListener;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Cancel only closes the dialog; nothing is deleted.
    paramDialogInterface.cancel();
  }
}
