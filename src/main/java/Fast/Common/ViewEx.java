/*
 * Wraps one View and hands it back cast to common widget types, so a lookup can be chained with
 * typed access. Each method is a plain cast: asking for a type the view is not throws
 * ClassCastException, and a null view comes back as null.
 */
package Fast.Common;

import Fast.View.BaseGridView;
import Fast.View.BaseListView;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ViewEx {

	private View CurrView;

	public ViewEx(View view) {
		CurrView=view;
	}
	
	public View toView(){
		return CurrView;
	}
	
	public TextView toTextView(){
		return (TextView)CurrView;
	}
	
	public Button toButton(){
		return (Button)CurrView;
	}
	
	public EditText toEditText(){
		return (EditText)CurrView;
	}
	
	public LinearLayout toLinearLayout(){
		return (LinearLayout)CurrView;
	}
	
	public ImageView toImageView(){
		return (ImageView)CurrView;
	}
	
	public BaseGridView toBaseGridView(){
		return (BaseGridView)CurrView;
	}
	
	public BaseListView toBaseListView(){
		return (BaseListView)CurrView;
	}
	
	public ListView toListView(){
		return (ListView)CurrView;
	}
	
	public GridView toGridView(){
		return (GridView)CurrView;
	}
}
