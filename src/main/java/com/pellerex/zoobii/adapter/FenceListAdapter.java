package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.DelResult;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.view.swipelistview.SwipeItemView;

import java.util.List;

/**
 * Swipe-to-delete fence list. Deletion goes to the DelResult callback.
 */
public class FenceListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<User.FenceInfo> dataList;
    private SwipeItemView mLastSlideViewWithStatusOn;
    private DelResult delResult;

    public FenceListAdapter(Context context, List<User.FenceInfo> dataList,DelResult delResult) {
        mInflater = LayoutInflater.from(context);
        this.context=context;
        this.dataList = dataList;
        this.delResult=delResult;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Recycled rows are the SwipeItemViews built below, so the cast holds for views this
        // adapter produced.
        SwipeItemView slideView = (SwipeItemView) view;
        ViewHolder holder;

        if (slideView == null) {
            View itemView = mInflater.inflate(R.layout.listitem_fence_list, null);
            slideView = new SwipeItemView(context);
            slideView.setContentView(itemView);
            holder = new ViewHolder(slideView);

            slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
                @Override
                public void onSlide(View view, int status) {
                    // Keeps at most one row open: when another row slides, the previously opened
                    // one is shrunk.
                    if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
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

        final User.FenceInfo fenceInfo = dataList.get(i);
        holder.mTv_list_item_fence_name.setText(fenceInfo.getName());

        // Type 0 shows radius in metres and centre coordinates, and type 1 shows a city. Any other
        // type hides the radius line but keeps its space (INVISIBLE).
        if (fenceInfo.getType().getNumber() == 0) {
            holder.mTv_list_item_fence_radius.setVisibility(View.VISIBLE);
            holder.mTv_list_item_fence_radius.setText("半径:" + fenceInfo.getFencesex().getRadius() + "米");
            holder.mTv_list_item_fence_center_point.setText("中心点经度:" + fenceInfo.getFencesex().getLon()
                    + " 纬度:" + fenceInfo.getFencesex().getLat());
        } else if (fenceInfo.getType().getNumber() == 1) {
            holder.mTv_list_item_fence_radius.setVisibility(View.VISIBLE);
            holder.mTv_list_item_fence_radius.setText(fenceInfo.getFencesex().getCity());
            holder.mTv_list_item_fence_center_point.setText("区域围栏");
        } else {
            holder.mTv_list_item_fence_radius.setVisibility(View.INVISIBLE);
            holder.mTv_list_item_fence_center_point.setText("多边形围栏");
        }

        // Alarm value indexes this array, so it must be 0 to 3; anything else throws
        // ArrayIndexOutOfBoundsException.
        String[] type = {"进围栏警报", "出围栏警报", "进出围栏警报", "关闭"};
        holder.mTv_list_item_fence_type.setText(type[fenceInfo.getAlarm()]);

        // The listener is rebound on every bind, so a recycled row deletes the fence at its
        // current position.
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delResult != null) {
                    // The fid is turned into a long through its string form. The row index and
                    // fence id are passed, with true as the third argument.
                    delResult.delResult(i,Long.parseLong(String.valueOf(dataList.get(i).getFid())),true);

                }
            }
        });
        return slideView;
    }


    private static class ViewHolder {
        private TextView mTv_list_item_fence_name;
        private TextView mTv_list_item_fence_type;
        private TextView mTv_list_item_fence_radius;
        private TextView mTv_list_item_fence_center_point;
        public ViewGroup deleteHolder;

        ViewHolder(View view) {
            mTv_list_item_fence_name = view.findViewById(R.id.tv_list_item_fence_name);
            mTv_list_item_fence_type = view.findViewById(R.id.tv_list_item_fence_type);
            mTv_list_item_fence_radius = view.findViewById(R.id.tv_list_item_fence_radius);
            mTv_list_item_fence_center_point = view.findViewById(R.id.tv_list_item_fence_center_point);
            deleteHolder = view.findViewById(R.id.holder);
        }
    }
}
