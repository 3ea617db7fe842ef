/*
 * Binds recorded audio entries to swipeable list rows. Each row shows a name and a timestamp
 * parsed from the file name, plus a play icon that marks the entry whose path equals playitem.
 * Play taps and resultNext pass a state code and a path to the RecordPlayResult callback. Deleting
 * needs admin rights and a confirmation prompt, then removes the file on disk, the database row
 * through RecordBeanDao and the list entry, in that order, before the list redraws. Only one row
 * stays slid open, because opening a row shrinks the one opened before.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.RecordPlayResult;
import com.pellerex.zoobii.sql.RecordBeanDao;
import com.pellerex.zoobii.ui.ask_record.RecordModel;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.view.swipelistview.SwipeItemView;

import java.io.File;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
	/**
	 * The row currently slid open, kept so that opening another row can close it.
	 */
	private SwipeItemView mLastSlideViewWithStatusOn;

	private Context mContext;
	private LayoutInflater mInflater;
	private List<RecordModel> recordList;
	private RecordPlayResult playResult;
	/**
	 * Path of the recording drawn as playing; only the constructor sets it, and an empty value
	 * marks no row.
	 */
	private String playitem="";

	public RecordAdapter(Context mContext, List<RecordModel> recordList,
			RecordPlayResult playResult, String playitem) {
		super();
		this.mContext = mContext;
		this.recordList = recordList;
		this.playResult = playResult;
		this.playitem = playitem;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return recordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Every view this adapter returns is a SwipeItemView built below, so the cast holds for
		// any recycled convertView.
		SwipeItemView slideView = (SwipeItemView) convertView;
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.list_item_ask_record,
					null, false);
			slideView = new SwipeItemView(mContext);

			slideView.setContentView(itemView);

			holder = new ViewHolder(slideView);

			slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
				@Override
				public void onSlide(View view, int status) {
					// Any slide closes the previously open row unless it is the same row, and only
					// an ON status records the new row, so at most one row stays open.
					if (mLastSlideViewWithStatusOn != null
							&& mLastSlideViewWithStatusOn != view) {
						mLastSlideViewWithStatusOn.shrink();
					}

					if (status == SwipeItemView.SLIDE_STATUS_ON) {
						mLastSlideViewWithStatusOn = (SwipeItemView) view;
					}
				}
			});
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		// The name must contain an underscore: the text after the first underscore, up to the next
		// one, is shown, and its part before the first dot is the timestamp given to getData.
		if (!TextUtils.isEmpty(recordList.get(position).getName())) {
			String[] nameParts = recordList.get(position).getName().split("_");
			holder.tvName.setText(nameParts[1]);
			// 录音时间取自文件名
			holder.tvData.setText(getData(nameParts[1].split("\\.")[0]));
		}
		
		if(!TextUtils.isEmpty(playitem)&&playitem.equals(recordList.get(position).getPath())){
			holder.ivPlay.setImageResource(R.drawable.ic_record_playing);
		}else{
			holder.ivPlay.setImageResource(R.drawable.ic_record_play);
		}

		holder.ivPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playResult != null) {
					playResult.Result(0, recordList.get(position).getPath());
				}
			}
		});
		// Final copy so the delete listener can anchor the prompt at this row's delete area.
		final ViewHolder itemHolder = holder;
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtils.isAdmin()) {
					CommonUtils.showToast(mContext, "该用户无操作权限!");
				} else {
					// The prompt is held in a field so its own callback can dismiss it; a later
					// delete tap on any row replaces it.
					prompt = new Prompt(mContext, "是否删除录音!", new DeletePromptResult() {
						@Override
						public void result(boolean isFlg) {
							prompt.dismiss();
							if (isFlg) {

								// The file goes first, then the database row, then the list entry;
								// notifyDataSetChanged rebinds every row so the listeners capture
								// the shifted positions.
								File file = new File(
										recordList.get(position).getPath());
								if (file.exists()) {
									file.delete();
								}

								detele(recordList.get(position));
								recordList.remove(position);
								notifyDataSetChanged();
							}
						}
					});
					prompt.showAtLocation(itemHolder.deleteHolder,
							Gravity.CENTER, 0, 0);
				}
			}
		});

		return slideView;

	}

	Prompt prompt;

	/**
	 * Writes the given record's changes through the shared RecordBeanDao instance.
	 */
	public void updataDataBase(RecordModel recordModel) {
		RecordBeanDao recordBeanDao = RecordBeanDao.getInstance(mContext);
		recordBeanDao.updataRecordDBBean(recordModel);

	}

	public void detele(RecordModel recordModel) {
		RecordBeanDao recordBeanDao = RecordBeanDao.getInstance(mContext);
		recordBeanDao.deleteRecordDBBean(recordModel);

	}

	private static class ViewHolder {
		private TextView tvName;
		private TextView tvData;
		private ImageView ivPlay;
		public ViewGroup deleteHolder;

		public ViewHolder(View view) {
			tvName = view.findViewById(R.id.ask_record_tvName);
			tvData = view.findViewById(R.id.ask_record_tvData);
			ivPlay = view.findViewById(R.id.ask_record_ivPlay);
			deleteHolder = view.findViewById(R.id.holder);
		}
	}
	
	// yyyyMMddHHmmss -> yyyy年MM月dd日 HH:mm:ss
	public String getData(String time){
		// Inserts run from the highest offset down, so each offset still counts characters of the
		// original yyyyMMddHHmmss string; the input must be at least 12 characters long or insert
		// throws.
		StringBuilder sb = new StringBuilder(time);
		sb.insert(12, ":");
		sb.insert(10, ":");
		sb.insert(8, "日 ");
		sb.insert(6, "月");
		sb.insert(4, "年");
		return sb.toString();
	}
	
	/**
	 * Forwards any state code and name to the callback, whereas the play button always sends 0.
	 */
	public void resultNext(int state,String playName){
		if(playResult!=null){
			playResult.Result(state, playName);
		}
	}
}
