/*
 * Shows saved recognition records as a list and opens or deletes them. onCreateView builds the
 * list through init, then loads up to one page of records with DBUtils.list and hands them to the
 * adapter. A row tap picks a screen from the record's type and passes the record id, and the
 * delete button removes the record and reloads the list. The field list is shared by binding, the
 * tap handler and del, and is replaced, not edited, on each reload; that same list is handed to
 * adapter.refresh, so list positions match the rows shown.
 */
package com.dorvazo.kl_ocr.ui.flow;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvazo.kl_ocr.R;
import com.dorvazo.kl_ocr.activity.BankCardActivity;
import com.dorvazo.kl_ocr.activity.IdCardActivity;
import com.dorvazo.kl_ocr.activity.NumberActivity;
import com.dorvazo.kl_ocr.activity.ResultActivity;
import com.dorvazo.kl_ocr.adapter.BaseRecyclerAdapter;
import com.dorvazo.kl_ocr.adapter.SmartViewHolder;
import com.dorvazo.kl_ocr.model.SaveContentItem;
import com.dorvazo.kl_ocr.model.SaveDbData;
import com.dorvazo.kl_ocr.ui.DBUtils;
import com.dorvazo.kl_ocr.utils.GsonUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class FlowFragment extends Fragment {

    private FlowViewModel flowViewModel;
    /**
     * Assigned inside init, so onCreateView must call init before refreshing the adapter.
     */
    private BaseRecyclerAdapter<SaveDbData> adapter; //适配器
    /**
     * Found at the end of init; onCreateView calls finishRefresh and resetNoMoreData on it, so it
     * must already be set.
     */
    private RefreshLayout refreshLayout;
    /**
     * Every load passes page 1, and neither this value nor pageSize changes anywhere here, so each
     * load asks DBUtils for page 1 with a size of 1500.
     */
    private int pageNum = 1;
    private int pageSize = 1500;//分页大小
    /**
     * The 10 is only a starting capacity; onCreateView replaces this list with the DBUtils result
     * before anything reads it.
     */
    private List<SaveDbData> list = new ArrayList<>(10);

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        flowViewModel =
                ViewModelProviders.of(this).get(FlowViewModel.class);

        View root = inflater.inflate(R.layout.fragment_flow, container, false);

        // init sets adapter and refreshLayout, which the next three lines need.
        init(root);
        list = DBUtils.list(getActivity(), pageNum, pageSize);
        adapter.refresh(list);
        // These calls put the refresh layout into its finished state and clear any "no more data"
        // flag before the first page is shown.
        refreshLayout.finishRefresh();
        refreshLayout.resetNoMoreData();

        return root;
    }

    private void init(View view){
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());//线性列表
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        // The adapter is assigned and attached in one step, and each row is inflated from
        // list_item.
        recyclerView.setAdapter(adapter = new BaseRecyclerAdapter<SaveDbData>(R.layout.list_item) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, SaveDbData model, int position) {
                // The title and delete button are bound before the content is read, so a record
                // whose content is not a list still shows and deletes itself, with its date alone.
                try {
                    holder.text(R.id.title1, model.getTitle());
                    // Row views are recycled, so the id tag is set again on every bind; the click
                    // listener reads the id back from this tag, not from the model.
                    holder.findViewById(R.id.del).setTag(model.getId());
                    holder.text(R.id.del, "删除");
                    holder.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String id = view.getTag().toString();
                            FlowFragment.this.del(id);
                        }
                    });
                    // For example, content that parses to three items shows the date followed by
                    // "识别3张图片"; content that cannot be parsed into a list throws and falls to the
                    // catch below.
                    List<SaveContentItem> contentItemList = GsonUtil.stringToList(model.getContent(), SaveContentItem.class);
                    holder.text(R.id.txtRemark, model.getDate()+" 识别"+contentItemList.size()+"张图片");
                } catch (Throwable e) {
                    // The catch takes any Throwable from the try block, including one thrown while
                    // setting the title, and shows the date alone.
                    holder.text(R.id.txtRemark, model.getDate());
                }

            }
        });

        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the field list, which must be the same list last passed to
                // adapter.refresh for the tap to open the row that was touched.
                SaveDbData model = list.get(i);
                String id = model.getId();
                String type = model.getType();

                // Types "1001" and "1002" both open ResultActivity, "1003" opens IdCardActivity,
                // "1004" BankCardActivity and "1005" NumberActivity; any other type, or null,
                // opens nothing. Every match passes the id as "id" with request code 100, and the
                // type strings are distinct, so at most one branch runs.
                if ("1001".equals(type)) {
                    Intent intent = new Intent(getActivity(), ResultActivity.class);
                    intent.putExtra("id", id);
                    startActivityForResult(intent, 100);
                }
                if ("1002".equals(type)) {
                    Intent intent = new Intent(getActivity(), ResultActivity.class);
                    intent.putExtra("id", id);
                    startActivityForResult(intent, 100);
                }

                if ("1003".equals(type)) {
                    Intent intent = new Intent(getActivity(), IdCardActivity.class);
                    intent.putExtra("id", id);
                    startActivityForResult(intent, 100);
                }

                if ("1004".equals(type)) {
                    Intent intent = new Intent(getActivity(), BankCardActivity.class);
                    intent.putExtra("id", id);
                    startActivityForResult(intent, 100);
                }

                if ("1005".equals(type)) {
                    Intent intent = new Intent(getActivity(), NumberActivity.class);
                    intent.putExtra("id", id);
                    startActivityForResult(intent, 100);
                }


            }
        });
        // Looked up after the adapter is attached; with this setting the footer follows the
        // content once there is no more data.
        refreshLayout = view.findViewById(R.id.refreshLayout);
        //没有更多数据后页脚跟随内容
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);

    }

    /**
     * Deletes the record in the database first, then announces the removal at its index in the old
     * list, stopping at the first matching id. If no row matches, nothing is announced, but the
     * list is still reloaded.
     */
    private void del(String id) {
        DBUtils.delete(getActivity(), id);
        for (int i=0;i<list.size();i++) {
            if (list.get(i).getId().equals(id)) {
                adapter.notifyItemRemoved(i);
                break;
            }
        }
        // The reload replaces list, so later taps and deletes index the fresh rows.
        list = DBUtils.list(getActivity(), pageNum, pageSize);
        adapter.refresh(list);
    }



}
