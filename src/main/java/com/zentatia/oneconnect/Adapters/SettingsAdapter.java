/*
 * Fills a RecyclerView with a fixed four-row settings menu, built once in the constructor as two
 * parallel lists of labels and icon resources. Each bound row shows the label and icon at its
 * position, hides the count view, and on tap picks its action by position. The first two rows open
 * PdfActivity with an empty url and a type of ABOUT or CONTACT, and the third opens
 * IntroductionActivity. The fourth closes MainActivity's drawer and shows a confirm dialog whose
 * Yes button calls logoutUser.
 */
package com.zentatia.oneconnect.Adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentatia.oneconnect.IntroductionActivity;
import com.zentatia.oneconnect.MainActivity;
import com.zentatia.oneconnect.PdfActivity;
import com.zentatia.oneconnect.R;

import java.util.ArrayList;

@SuppressLint("RecyclerView")
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.MyViewHolder> {

    /**
     * nameList and iconList are parallel, so entry i of one matches entry i of the other;
     * getItemCount reads only nameList, so both must grow together.
     */
    Context context;
    ArrayList<String> nameList;
    ArrayList<Integer> iconList;

    public SettingsAdapter(Context context) {
        this.context = context;
        setMenu();

    }

    /**
     * The order of the adds fixes each row's position, which the click switch relies on; inserting
     * an entry shifts every later case, so the switch must change with it.
     */
    private void setMenu() {
        nameList = new ArrayList<>();
        iconList = new ArrayList<>();

        nameList.add("About Us");
        iconList.add(R.drawable.ic_info);

        nameList.add("Contact Us");
        iconList.add(R.drawable.ic_contacts);

        nameList.add("Introduction ");
        iconList.add(R.drawable.ic_introduction);

        nameList.add("Change Number");
        iconList.add(R.drawable.ic_phone1);

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView ivDrawer;
        TextView tvDrawer, tvCount;
        LinearLayout layoutDrawer;

        public MyViewHolder(View v) {
            super(v);
            ivDrawer = v.findViewById(R.id.ivDrawer);
            tvDrawer = v.findViewById(R.id.tvDrawer);
            tvCount = v.findViewById(R.id.tvCount);
            layoutDrawer = v.findViewById(R.id.layoutDrawer);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.drawer_item1, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        holder.tvDrawer.setText(nameList.get(position));
        holder.ivDrawer.setImageResource(iconList.get(position));
        // The row layout has a count view that this menu never fills, so it is hidden on every
        // bind, including on recycled rows.
        holder.tvCount.setVisibility(View.GONE);

        holder.layoutDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Positions 0 to 3 map to About, Contact, Introduction and Change Number, in
                // setMenu's order; any other position falls through the switch and does nothing.
                switch (position) {

                    case 0: {
                        Intent in = new Intent(context, PdfActivity.class);
                        in.putExtra("url", "");
                        in.putExtra("type", "ABOUT");
                        context.startActivity(in);
                    }
                    break;

                    case 1: {
                        Intent in = new Intent(context, PdfActivity.class);
                        in.putExtra("url", "");
                        in.putExtra("type", "CONTACT");
                        context.startActivity(in);
                    }
                    break;


                    case 2: {
                        Intent in = new Intent(context, IntroductionActivity.class);
                        context.startActivity(in);
                    }
                    break;

                    case 3: {
                        // The drawer is reached through a static field on MainActivity, so this
                        // row needs MainActivity to have set that field first.
                        MainActivity.drawer.closeDrawer(GravityCompat.START);
                        showPopup();
                    }
                    break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return nameList.size();
    }

    @SuppressLint("SetTextI18n")
    private void showPopup() {
        // Builds a titleless dialog around popup_verify with a transparent window background;
        // requestWindowFeature must run before setContentView, or Android throws.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_verify, null);
        final Dialog confirmDialog = new Dialog(context);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancel turned off, back presses and outside taps do not close the dialog, so only
        // btnYes or btnNo dismiss it.
        confirmDialog.setCancelable(false);
        confirmDialog.setContentView(dialogView);

        TextView tvHead = dialogView.findViewById(R.id.tvHead);
        tvHead.setText("Are you sure you want to Change Number ?");

        dialogView.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before logoutUser runs. The cast requires this adapter's
                // context to be a MainActivity, else a ClassCastException is thrown.
                confirmDialog.dismiss();
                ((MainActivity) context).logoutUser();

            }

        });


        dialogView.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmDialog.dismiss();
            }

        });

        confirmDialog.show();
    }


}
