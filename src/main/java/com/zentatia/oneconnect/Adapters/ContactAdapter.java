/*
 * Shows two parallel lists as rows, pairing keyList[i] as the name with valueList[i] as the
 * underlined number. Tapping a number starts an ACTION_CALL intent with a tel: URI, but only when
 * CALL_PHONE permission is already granted; otherwise the tap does nothing. The row count comes
 * from keyList, so valueList must be at least as long.
 */
package com.zentatia.oneconnect.Adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentatia.oneconnect.R;

import java.util.ArrayList;

@SuppressLint("RecyclerView")
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyViewHolder> {

    Context context;
    /**
     * Names, matched by index with valueList.
     */
    public ArrayList<String> keyList;
    public ArrayList<String> valueList;


    public ContactAdapter(Context context, ArrayList<String> keyList, ArrayList<String> valueList) {
        this.context = context;
        this.keyList = keyList;
        this.valueList = valueList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.contect_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.tvName.setText(keyList.get(position));
        // The number is wrapped in <u> and parsed by Html.fromHtml into underlined text. Any
        // markup characters in the value are parsed too.
        holder.tvMobile.setText(Html.fromHtml("<u>"+valueList.get(position)+"</u>"));

        holder.tvMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = valueList.get(position);
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The URI is "tel:" followed by the number, e.g. "12345" gives "tel:12345".
                callIntent.setData(Uri.parse("tel:" + number));
                // Without the permission the click returns silently; no permission request is made
                // here.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                context.startActivity(callIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Only keyList decides the row count.
        return keyList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvMobile, tvName;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvMobile = (TextView) itemView.findViewById(R.id.tvMobile);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
