/*
 * Binds a list of Notification.Data items to ListView rows, picking an icon and a card-shaped
 * background for each row and turning a tap into a launch of the matching screen. getView inflates
 * a row once, keeps its child views in a ViewHolder stored as the view tag, and rebinds that
 * holder on every call. Because of this, the listener, arrow visibility, icon and background are
 * all set again on each bind. A tap first checks has_tips and opens TipsPage; only items without
 * tips reach the type switch. The data list is held by reference, both from the constructor and
 * through getData/setData.
 */
package com.rallerel.tazai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.tazai.R;
import com.rallerel.tazai.activity.LuckShakeActivity;
import com.rallerel.tazai.activity.PkActivity;
import com.rallerel.tazai.activity.QuestionActivity;
import com.rallerel.tazai.activity.SettingEditActivity;
import com.rallerel.tazai.activity.TigerActivity;
import com.rallerel.tazai.activity.TimeAnswerActivity;
import com.rallerel.tazai.activity.TipsPage;
import com.rallerel.tazai.activity.TurntableActivity;
import com.rallerel.tazai.activity.VotePage;
import com.rallerel.tazai.activity.WebActivity;
import com.rallerel.tazai.sys.JsonParamConst;
import com.rallerel.tazai.util.TLog;
import com.rallerel.tazai.vo.Notification;

import java.util.List;

public class NotificationAdapter extends BaseAdapter implements JsonParamConst{
	private List<Notification.Data> data;
	private Context context;
    
    private final static String TAG = "NotificationAdapter";
    
    /**
     * Static, so every new adapter replaces the inflater that all instances use; it is taken from
     * the constructor's context.
     */
    private static LayoutInflater inflater=null;

	public NotificationAdapter(Context ctx, List<Notification.Data> items) {
		data = items;
		context = ctx;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View vi=convertView;
		// Final so the click listener below can capture it; a new listener is made on each bind,
		// so a recycled row opens the item it currently shows.
		final Notification.Data item = data.get(position);
		if (convertView == null) {
			// Inflated with a null parent, so the root's layout_* attributes from the layout file
			// are not applied against the list.
			vi = inflater.inflate(R.layout.notification_list_item,null);
			holder = new ViewHolder();
			holder.rlContainer = (RelativeLayout) vi.findViewById(R.id.rl_container);
			TLog.d(TAG, "position2 = " + position + "===" + data.get(position).toString());
			holder.txtContent = (TextView) vi.findViewById(R.id.txt_content);
			holder.imgLeft = (ImageView) vi.findViewById(R.id.img_left);
			holder.img_right = (ImageView) vi.findViewById(R.id.img_right);
			// The holder rides on the row view so a recycled convertView skips the findViewById
			// lookups.
			vi.setTag(holder);
		}else{
            holder=(ViewHolder)vi.getTag();
		}
		
		holder.rlContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Items with tips go to TipsPage with obj_id and type_id, and the type switch
			    // below is skipped entirely.
			    if(item.isHas_tips()){
			        Intent it = new Intent(context, TipsPage.class);
			        it.putExtra("obj_id", item.getInfo_id());
			        it.putExtra("type_id", item.getType());
			        context.startActivity(it);
			    }else{
    				// Each target screen reads the id under its own extra key: turn_id, obj_id, drawn_id,
    				// question_id, tigerId or question_commond_id. Types 0 and 9, and any other
    				// unlisted type, do nothing on tap.
    				switch (item.getType()) {
    	            case 1:
    	                Intent intent0 = new Intent(context, TurntableActivity.class);
    	                intent0.putExtra("turn_id", item.getInfo_id());
    	                context.startActivity(intent0);
    	                break;
    	            // Types 2, 4 and 8 all open VotePage but pass different type_id values: 2, 1
    	            // and 8 respectively.
    	            case 2:
    	                Intent intent = new Intent(context, VotePage.class);
    	                intent.putExtra("obj_id", item.getInfo_id());
    	                intent.putExtra("type_id", 2);
                        context.startActivity(intent);
                        break;
    	            case 3:
    	            	Intent intent3 = new Intent(context, LuckShakeActivity.class);
    	            	intent3.putExtra("drawn_id", item.getInfo_id());
    	                context.startActivity(intent3);
    	                break;
    	            case 4:
    	                Intent intent2 = new Intent(context, VotePage.class);
    	                intent2.putExtra("obj_id", item.getInfo_id());
    	                intent2.putExtra("type_id", 1);
                        context.startActivity(intent2);
                        break;
    	            case 5://跳转到链接
    	                // Only links longer than five characters open the web page; a shorter or
    	                // empty link makes the tap do nothing.
    	                if (item.getLink().length()>5) {
    	                	Intent intent51 = new Intent(context, WebActivity.class);
    	                	intent51.putExtra("url", item.getLink());
    	                	intent51.putExtra("title", item.getTitle());
    	                	context.startActivity(intent51);
						}
    	                break;
    	            case 6:
    	            	Intent intent6 = new Intent(context, QuestionActivity.class);
    	                intent6.putExtra("question_id", item.getInfo_id());
    	                context.startActivity(intent6);
    	                break;
    	            case 7:
    	            	Intent intent7 = new Intent(context, TigerActivity.class);
    	            	intent7.putExtra("tigerId", item.getInfo_id());
    	                context.startActivity(intent7);
    	                break;
    	            case 8:
    	            	Intent intent8 = new Intent(context, VotePage.class);
    	                intent8.putExtra("obj_id", item.getInfo_id());
    	                intent8.putExtra("type_id", 8);
                        context.startActivity(intent8);
                        break;
    	            case 10:
    	            	Intent intent10 = new Intent(context, TimeAnswerActivity.class);
    	            	intent10.putExtra("question_commond_id", item.getInfo_id());
    	            	// setFlags replaces any flags already on the intent; NO_HISTORY keeps this
    	            	// screen off the back stack once the user leaves it, as also done for
    	            	// types 11 and 101.
    	            	intent10.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    	                context.startActivity(intent10);
    	                break;
    	            case 11:
    	            	Intent intent11 = new Intent(context, SettingEditActivity.class);
    	            	intent11.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    	                context.startActivity(intent11);
    	                break;
    	            case 101://pk
    	                Intent intent101 = new Intent(context, PkActivity.class);
    	                intent101.putExtra("obj_id", item.getInfo_id());//pkid
    	                intent101.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    	                context.startActivity(intent101);
    	                break;
    				default:
    					break;
    				}
    	            TLog.d("ywb", "type = "+item.getType());
			    }
			}
		});
		// Reset to visible on every bind because type 0, and type 5 without a link, hide the
		// arrow, and a recycled row would otherwise keep it hidden.
		holder.img_right.setVisibility(View.VISIBLE);
		// Picks a card shape by position: a single row gets the full card; with 3 rows, position 0
		// gets the top, 1 the middle and 2 the bottom piece.
		if (data.size() == 1) {
			holder.rlContainer.setBackgroundResource(R.drawable.personal_lv_bg);
		} else if (position == 0) {
			holder.rlContainer.setBackgroundResource(R.drawable.personal_lv_top);
		} else if (position == data.size() - 1) {
			holder.rlContainer.setBackgroundResource(R.drawable.personal_lv_bottom);
		} else {
			holder.rlContainer.setBackgroundResource(R.drawable.personal_lv_middle);
		}
		holder.txtContent.setText(item.getContent());
		switch (item.getType()) {
        case 0://message
        	holder.imgLeft.setBackgroundResource(R.drawable.message);
        	holder.img_right.setVisibility(View.INVISIBLE);
            break;

        case 5://message
        	// Type 5 with a blank link after trimming is drawn like a plain message with no arrow;
        	// a non-blank link gets the gift icon and keeps the arrow.
        	if (item.getLink().trim().equals("")) {
        		holder.imgLeft.setBackgroundResource(R.drawable.message);
            	holder.img_right.setVisibility(View.INVISIBLE);
			} else {
				holder.imgLeft.setBackgroundResource(R.drawable.gift);
			}
        	break;
        default:
        	// All types other than 0 and 5 show the gift icon with the arrow visible.
        	holder.imgLeft.setBackgroundResource(R.drawable.gift);
            break;
		}
		
		return vi;
	}

	public static class ViewHolder {
		public RelativeLayout rlContainer;
		public TextView txtContent;
		public ImageView imgLeft, img_right;
	}

	public List<Notification.Data> getData() {
		return data;
	}

	public void setData(List<Notification.Data> data) {
		// Only swaps the list reference; notifyDataSetChanged must follow for the ListView to
		// redraw.
		this.data = data;
	}
}
