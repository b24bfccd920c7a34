/*
 * Fetches the order list once at start and shows it in a vertical RecyclerView. initData enqueues
 * the request. A response whose body has a null or 0 error code replaces ordersList with the
 * returned list, and a new RecycleAdapter over that list is attached together with a fresh
 * LinearLayoutManager. Each row shows the order id, the fee message, the payment status and a
 * formatted time. The status gets the success style only for one exact status string.
 */
package com.jw2013.sharecat.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jw2013.sharecat.R;
import com.jw2013.sharecat.base.BaseActivity;
import com.jw2013.sharecat.http.HttpRequester;
import com.jw2013.sharecat.http.response.OrdersListResponse;
import com.jw2013.sharecat.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListActivity extends BaseActivity {

    private RecyclerView order_recyclerView;
    /**
     * Stays empty until a successful response replaces it with the server's list, and the adapter
     * is then built over that same list object.
     */
    private List<OrdersListResponse.OrdersListDataResponse> ordersList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initView();
        // initView runs first, so the RecyclerView and the back button exist before the request is
        // sent.
        initData();
    }

    @Override
    protected void initView() {
        RelativeLayout back_btn = findViewById(R.id.back_btn);
        order_recyclerView = findViewById(R.id.order_recyclerView);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderListActivity.this.finish();

            }
        });
    }

    @Override
    protected void initData() {
        HttpRequester.getInstance().get().getOrdersList().enqueue(new Callback<OrdersListResponse>() {
            @Override
            public void onResponse(Call<OrdersListResponse> call, Response<OrdersListResponse> response) {
                // An error code of null or 0 counts as success. Any other code, a null response or
                // a missing body leaves the screen without a list and shows no message.
                if (response != null && response.body() != null
                        && (response.body().getErrorCode() == null || 0 ==response.body().getErrorCode())){
                    ordersList  = response.body().getOrderQueryResponses();
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OrderListActivity.this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    // The layout manager and the adapter are set only once data arrives, so until
                    // then the RecyclerView has nothing to draw.
                    order_recyclerView.setLayoutManager(linearLayoutManager);
                    RecycleAdapter recycleAdapter = new RecycleAdapter(OrderListActivity.this, ordersList);
                    order_recyclerView.setAdapter(recycleAdapter);
                }
            }

            @Override
            public void onFailure(Call<OrdersListResponse> call, Throwable t) {
                // The list stays empty, and the user is told to try again.
                Toast.makeText(OrderListActivity.this, "请求失败，请重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.MyViewHolder> {

        /**
         * The constructor, the only one, always overwrites this default with its argument.
         */
        private List<OrdersListResponse.OrdersListDataResponse> list  = new ArrayList<>();
        /**
         * Overwritten on every onCreateViewHolder call, so it holds only the latest inflated row;
         * each holder keeps its own view.
         */
        private View inflatedView;
        private Context context;


        public RecycleAdapter(final Context context, List<OrdersListResponse.OrdersListDataResponse> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public RecycleAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false gives the row the RecyclerView's
            // layout params and leaves attaching it to the RecyclerView.
            inflatedView = LayoutInflater.from(context).inflate(R.layout.listitem_order, parent, false);
            return new MyViewHolder(inflatedView);
        }

        @Override
        public void onBindViewHolder(RecycleAdapter.MyViewHolder holder, int position) {
            holder.orderid_text.setText("订单号："+list.get(position).getOrderId());
            holder.order_message_text.setText("费用："+list.get(position).getOrderMessage());
            // Only the exact status text meaning payment succeeded gets the success style. Any
            // other text, including null, gets the failure shape and colour.
            if ("支付成功".equals(list.get(position).getPaymentStatusMessage())){
                holder.payment_status_text.setBackgroundResource(R.drawable.topup_success_shape);
                holder.payment_status_text.setTextColor(getResources().getColor(R.color.colorTopupChoose));
            }else {
                holder.payment_status_text.setBackgroundResource(R.drawable.topup_failure_shape);
                holder.payment_status_text.setTextColor(getResources().getColor(R.color.colorTopupFailureText));
            }
            // The status string itself becomes the label text, whichever style was chosen above.
            holder.payment_status_text.setText(list.get(position).getPaymentStatusMessage());
            holder.timestamp_text.setText(Utils.getDate(list.get(position).getTimestamp()));
        }

        @Override
        public int getItemCount() {


            return list.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            /**
             * These views are looked up once per holder, so binding a recycled row does not repeat
             * findViewById.
             */
            TextView orderid_text,order_message_text,payment_status_text,timestamp_text;

            public MyViewHolder(View itemView) {
                super(itemView);

                orderid_text = itemView.findViewById(R.id.orderid_text);
                order_message_text = itemView.findViewById(R.id.order_message_text);
                payment_status_text = itemView.findViewById(R.id.payment_status_text);
                timestamp_text = itemView.findViewById(R.id.timestamp_text);

            }
        }
    }
}
