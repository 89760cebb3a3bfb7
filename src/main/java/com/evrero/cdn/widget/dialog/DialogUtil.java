/*
 * Maps integer type codes to the nested CloudDialog subclasses and builds a new dialog from a
 * code. A static field keeps the last dialog made through getpProcessDialog, and each later
 * createDialog call dismisses it and clears it before building the next.
 */
package com.evrero.cdn.widget.dialog;

import android.content.Context;

public class DialogUtil {
	
	public static final int PROCESS_DIALOG = 0;
	public static final int NORMAL_DIALOG = 1;
	public static final int TIP_DIALOG = 2;
	public static final int LISTVIEWDIALOG = 3;
	public static final int NUMBER_DIALOG = 4;
	public static final int ENUM_LIST_DIALOG = 5;
	public static final int POP_LIST_SELECT_DIALOG = 6;
	public static final int POP_SUBMIT_DIALOG = 7;
	public static final int POP_AREA_SELECT_DIALOG = 8;
	public static final int POP_TIME_PICKER_DIALOG = 9;
	public static final int POP_DATE_PICKER_DIALOG = 10;
	public static final int BOTTOM_ALERT_SELECT_DIALOG = 11;
	public static final int NO_AUTH_DIALOG = 12;
	
	
	/**
	 * Assigned only by getpProcessDialog; createDialog reads and clears it but never stores its
	 * own result here.
	 */
	static CloudDialog dialog;

	public static CloudDialog getpProcessDialog(Context ctx){
		dialog = createDialog(ctx, PROCESS_DIALOG);
		return dialog;
	}

	/**
	 * Synchronized on the class, so concurrent calls cannot dismiss and clear the stored dialog at
	 * the same moment; a code not listed in the switch returns null.
	 */
	synchronized public static CloudDialog createDialog(Context context, int flg) {
		
		CloudDialog dialog = null;
		if(DialogUtil.dialog != null) {
			DialogUtil.dialog.dismiss();
			DialogUtil.dialog = null;
		}

		switch (flg) {
			case PROCESS_DIALOG:
				dialog = new CloudDialog.ProcessDialog(context);
				break;			
			case NORMAL_DIALOG :
				dialog = new CloudDialog.NormalDialog(context);
				break;
			case TIP_DIALOG :
				dialog = new CloudDialog.TipDialog(context);
				break;
			case LISTVIEWDIALOG:
				dialog = new CloudDialog.ListviewDialog(context);
				break;
			case NUMBER_DIALOG:
				dialog = new CloudDialog.NumberDialog(context);
				break;
			case ENUM_LIST_DIALOG:
				dialog = new CloudDialog.EnumListDialog(context);
				break;
			case POP_LIST_SELECT_DIALOG: 
				dialog = new CloudDialog.PopListSelectDialog(context);
				break;
			case POP_SUBMIT_DIALOG: 
				dialog = new CloudDialog.PopSubmitDialog(context);
				break;
			case POP_AREA_SELECT_DIALOG:
				dialog = new CloudDialog.PopAreaSelectDialog(context);
				break;
			case POP_TIME_PICKER_DIALOG: 
				dialog = new CloudDialog.PopTimerPickerDialog(context);
				break;
			case POP_DATE_PICKER_DIALOG: 
				dialog = new CloudDialog.PopDatePickerDialog(context);
				break;
			case BOTTOM_ALERT_SELECT_DIALOG: 
				dialog = new CloudDialog.BottomAlertSelectDialog(context);
				break;
			case NO_AUTH_DIALOG:
				dialog = new CloudDialog.NoAuthDialog(context);
				break;
		}
		return dialog;
	}
	
	
}
