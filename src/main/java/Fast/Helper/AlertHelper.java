/*
 * Builds an AlertDialog either from a list of Name/Value items or from a plain message. Items and
 * the choice mode are set first. show(OnItemSelectedListener) displays the names in the chosen
 * mode and reports the Name and Value found at the clicked index. show(OnClickListener) adds a
 * confirm and a cancel button instead. Both reuse one builder, so a title, message or item list
 * set earlier stays on every later show. hide dismisses whichever dialog was shown last.
 */
package Fast.Helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class AlertHelper {

	public class Item {
		public String Name = "";
		public String Value = "";

		public Item(String Name, String Value) {
			this.Name = Name;
			this.Value = Value;
		}
	}

	public enum Choice {
		Single, Multi, Item, Msg
	}

	private Context context;
	// 是选择框还是提示列表框还是提示框
	private Choice choice = Choice.Item;
	// 保存列表数据
	private List<Item> list = new ArrayList<Item>();
	// Dialog
	private AlertDialog.Builder b;
	private Dialog dialog = null;

	// 选中事件
	public interface OnItemSelectedListener {
		public void onItemSelected(String Name, String Value);
	}

	private OnItemSelectedListener Listener = null;

	// 确定事件
	public interface OnClickListener {
		public void onClick();
	}

	private OnClickListener Click = null;

	// 单选 多选项
	public boolean[] CheckItems = null;
	/**
	 * Index preselected in Single mode; it is set by setCheckItem(String).
	 */
	public int CheckItem = 0;

	public AlertHelper() {
		// context为Activity中的上下文对象
		context = AppHelper.getInstance().getCurrActivity();
		b = new AlertDialog.Builder(context);
	}

	public AlertHelper(Context context) {
		b = new AlertDialog.Builder(context);
	}

	// 设置AlertDialog的标题
	public void setTitle(String title) {
		b.setTitle(title);
	}

	// 设置AlertDialog的内容
	public void setMessage(String Message) {
		b.setMessage(Message);
	}

	// 添加一项
	public void addItem(String value) {
		list.add(new Item(value, value));
	}

	// 清除项目
	public void clearItem() {
		list.clear();
	}

	// 添加一项
	public void addItem(String Name, String value) {
		list.add(new Item(Name, value));
	}

	public void setChoice(Choice choice) {
		this.choice = choice;
	}

	/**
	 * Must follow the addItem calls, because the flag array is sized to the list at this moment
	 * and matched by Value, so items added later get no flag. Example: items with values a, b, c
	 * and input {c, a} give true, false, true.
	 */
	public void setCheckItem(String[] value) {
		CheckItems = new boolean[this.list.size()];
		int index = 0;
		for (Item src : this.list) {
			boolean flag = false;
			for (String str : value) {
				if (src.Value.equals(str)) {
					flag = true;
					break;
				}
			}
			CheckItems[index] = flag;
			index++;
		}
	}

	/**
	 * Stores the position of the first item whose Value equals the argument. With no match the
	 * loop runs to the end and the index equals the list size.
	 */
	public void setCheckItem(String value) {
		int index = 0;
		for (Item src : this.list) {
			if (src.Value.equals(value))
				break;
			index++;
		}
		CheckItem = index;
	}

	// 显示AlertDialog
	public void show(final OnItemSelectedListener listener) {
		Listener = listener;
		String[] li;
		List<String> itemArr = new ArrayList<String>();
		for (Item src : list) {
			itemArr.add(src.Name);
		}
		li = itemArr.toArray(new String[0]);
		// Msg mode sets no list here, so only the message and the cancel button appear.
		if (choice == Choice.Single) {
			b.setSingleChoiceItems(li, CheckItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Item i = list.get(which);
					Listener.onItemSelected(i.Name, i.Value);
					dialog.dismiss();
				}
			});
		}
		if (choice == Choice.Multi) {
			// Fires on every toggle, whether checking or unchecking, and leaves the dialog open.
			b.setMultiChoiceItems(li, CheckItems, new DialogInterface.OnMultiChoiceClickListener() {
				// 参数which指被点击项的下标，它从0开始；参数isChecked表示复选框是否被选中
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					Item i = list.get(which);
					Listener.onItemSelected(i.Name, i.Value);
				}
			});
		}
		if (choice == Choice.Item) {
			b.setItems(li, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Item i = list.get(which);
					Listener.onItemSelected(i.Name, i.Value);
					dialog.dismiss();
				}
			});
		}
		b.setNegativeButton("取消", null);
		dialog = b.show();
	}

	// 显示AlertDialog
	public void show(final OnClickListener click) {
		Click = click;
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Click.onClick();
			}
		});
		b.setNegativeButton("取消", null);
		dialog = b.show();
	}

	// 隐藏AlertDialog
	public void hide() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
