/*
 * Builds the twelve-row navigation drawer and turns each tap into a screen change. Most rows swap
 * a fragment into R.id.frame of the hosting activity, the others start an activity, and every row
 * then closes MainActivity.drawer. Row order is fixed once in setMenu, and both the badge and the
 * click switch rely on that order by index. The two-argument constructor also asks the server for
 * the unread billboard count. When the reply succeeds, it builds a second adapter through the
 * three-argument constructor, which skips the request, and installs it on
 * MainActivity.mRecyclerView so the E-Billboards badge can show.
 */
package com.zentatia.oneconnect.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentatia.oneconnect.AddPageActivity;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskNew;
import com.zentatia.oneconnect.EmContactActivity;
import com.zentatia.oneconnect.Fragments.CategoryFragment;
import com.zentatia.oneconnect.Fragments.E_Bill_Fragement;
import com.zentatia.oneconnect.Fragments.FeedFragment;
import com.zentatia.oneconnect.Fragments.Offer_Fragment;
import com.zentatia.oneconnect.Fragments.PagesFragment;
import com.zentatia.oneconnect.Fragments.ProfileFragment;
import com.zentatia.oneconnect.Fragments.Q_A_Fragment;
import com.zentatia.oneconnect.Fragments.SettingsFragment;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.MainActivity;
import com.zentatia.oneconnect.NewPostActivity;
import com.zentatia.oneconnect.PageActivity;
import com.zentatia.oneconnect.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Silences the lint warning about using the bound position inside the click listener. The rows are
 * fixed once setMenu runs and never move, so a captured position still names the same entry when
 * it is tapped.
 */
@SuppressLint("RecyclerView")
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.MyViewHolder> {

    /**
     * Labels and drawable ids are parallel lists filled together by setMenu, so index i in one
     * always pairs with index i in the other.
     */
    ArrayList<String> nameList;
    ArrayList<Integer> iconList;
    /**
     * Created on the thread that builds the adapter and bound to that thread's looper; callPage
     * posts its fragment transaction to it.
     */
    Handler handler = new Handler();
    /**
     * Cast to AppCompatActivity or FragmentActivity in the click and callPage paths, so it has to
     * be an activity of that kind.
     */
    Context context;
    /**
     * Inserted into two labels by string concatenation, so a null here shows as the text null in
     * those rows.
     */
    String Category_Name;
    /**
     * Unread billboard count. Zero hides the badge; any other value, negative included, shows it.
     */
    int bill_board_count;

    /**
     * Caches the icon, label, badge and clickable container of one drawer_item row, so binding
     * does not search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDrawer;
        TextView tvDrawer, tvCount;
        LinearLayout layoutDrawer;

        public MyViewHolder(View view) {
            super(view);
            ivDrawer = view.findViewById(R.id.ivDrawer);
            tvDrawer = view.findViewById(R.id.tvDrawer);
            tvCount = view.findViewById(R.id.tvCount);
            layoutDrawer = view.findViewById(R.id.layoutDrawer);
        }
    }

    /**
     * Starts with no badge, fills the menu, then fires the billboard request. The result arrives
     * later and replaces this adapter rather than changing it.
     */
    public DrawerAdapter(Context context, String Category_Name) {
        this.context = context;
        this.Category_Name = Category_Name;
        this.bill_board_count = 0;
        setMenu();
        getBillBoards();
    }

    /**
     * Used for the replacement adapter built from the billboard reply. It does not call
     * getBillBoards, so installing it starts no further request and the refresh ends after one
     * round.
     */
    public DrawerAdapter(Context context, String Category_Name, int bill_board_count) {
        this.context = context;
        this.Category_Name = Category_Name;
        this.bill_board_count = bill_board_count;
        setMenu();
    }

    /**
     * The order here is the contract for onBindViewHolder: index 6 must stay E-Billboards for the
     * badge, and each case number in the click switch maps to the entry added at that index.
     * Adding or moving an entry means updating both.
     */
    private void setMenu() {
        nameList = new ArrayList<>();
        iconList = new ArrayList<>();

        nameList.add("Home");
        iconList.add(R.drawable.ic_home);

        nameList.add("Neighborhood E-Shops");
        iconList.add(R.drawable.ic_white_eshop);

        nameList.add("Find Local Pages");
        iconList.add(R.drawable.ic_white_pages);

        nameList.add("Neighborhood QnA");
        iconList.add(R.drawable.ic_white_qna);

        nameList.add("Change Nodes");
        iconList.add(R.drawable.ic_edit_cat);

        // Category_Name is read when the list is built, so a later change to the field does not
        // relabel this row or the emergency contacts row.
        nameList.add("Create a post in " + Category_Name + " forum");
        iconList.add(R.drawable.ic_create_page);

        nameList.add("E-Billboards");
        iconList.add(R.drawable.ic_white_ebill);

        nameList.add("Local Offers");
        iconList.add(R.drawable.ic_white_offer);

        nameList.add("Create / Manage Page");
        iconList.add(R.drawable.ic_white_add_page);

        nameList.add("Emergency Contacts of " + Category_Name);
        iconList.add(R.drawable.ic_number);

        nameList.add("Edit Profile");
        iconList.add(R.drawable.ic_edit_profile);


        nameList.add("Settings");
        iconList.add(R.drawable.ic_settings);
    }

    @NonNull
    @Override
    public DrawerAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.drawer_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.tvDrawer.setText(nameList.get(position));
        holder.ivDrawer.setImageResource(iconList.get(position));

        // Unread badge belongs to the "E-Billboards" entry
        if (position == 6 && bill_board_count != 0) {
            // Visibility is set in both branches because a recycled holder may arrive with the
            // badge already shown from another row.
            holder.tvCount.setVisibility(View.VISIBLE);
        } else {
            holder.tvCount.setVisibility(View.GONE);
        }

        holder.layoutDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each case must match the label at the same index in setMenu.
                switch (position) {

                    case 0:
                        // The row's context is cast to the activity whose R.id.frame container
                        // receives the fragment.
                        AppCompatActivity activity = (AppCompatActivity) v.getContext();
                        Fragment myFragment = new FeedFragment();
                        // addToBackStack(null) lets Back return to the fragment that was in the
                        // frame before.
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame, myFragment).addToBackStack(null).commit();

                        // commit only schedules the transaction, so the arguments set here are in
                        // place before the fragment is created; the feed gets a Post_Id of 0.
                        Bundle bundle = new Bundle();
                        bundle.putString("Post_Id", "0");
                        myFragment.setArguments(bundle);
                        // Closed through MainActivity's static drawer field, so MainActivity must
                        // have set it before any row is tapped.
                        MainActivity.drawer.closeDrawer(GravityCompat.START);
                        break;

                    case 1:
                        // Starts MainActivity again with a Data extra instead of swapping a
                        // fragment in place.
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("Data", "data");
                        context.startActivity(intent);
                        MainActivity.drawer.closeDrawer(GravityCompat.START);
                        break;

                    case 2:
                        AppCompatActivity activity1 = (AppCompatActivity) v.getContext();
                        Fragment myFragment1 = new PagesFragment();
                        activity1.getSupportFragmentManager().beginTransaction().replace(R.id.frame, myFragment1).addToBackStack(null).commit();
                        MainActivity.drawer.closeDrawer(GravityCompat.START);
                        break;

                    case 3:
                        AppCompatActivity activity2 = (AppCompatActivity) v.getContext();
                        Fragment myFragment2 = new Q_A_Fragment();
                        activity2.getSupportFragmentManager().beginTransaction().replace(R.id.frame, myFragment2).addToBackStack(null).commit();
                        MainActivity.drawer.closeDrawer(GravityCompat.START);
                        break;

                    case 4:
                        AppCompatActivity activity3 = (AppCompatActivity) v.getContext();
                        Fragment myFragment3 = new CategoryFragment();
                        activity3.getSupportFragmentManager().beginTransaction().replace(R.id.frame, myFragment3).addToBackStack(null).commit();
                        MainActivity.drawer.closeDrawer(GravityCompat.START);
                        break;

                    case 5:
                        Intent intent2 = new Intent(context, NewPostActivity.class);
                        intent2.putExtra("Page_Id", "0");
                        intent2.putExtra("Post_Id", "0");
                        intent2.putExtra("Page_Name", "");
                        context.startActivity(intent2);
                        MainActivity.drawer.closeDrawer(GravityCompat.START);
                        break;

                    case 6:
                        AppCompatActivity activity6 = (AppCompatActivity) v.getContext();
                        Fragment fragment6 = new E_Bill_Fragement();
                        activity6.getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment6).addToBackStack(null).commit();
                        MainActivity.drawer.closeDrawer(GravityCompat.START);
                        break;

                    case 7:
                        AppCompatActivity activity7 = (AppCompatActivity) v.getContext();
                        Fragment fragment7 = new Offer_Fragment();
                        activity7.getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment7).addToBackStack(null).commit();
                        MainActivity.drawer.closeDrawer(GravityCompat.START);
                        break;

                    case 8:
                        // A stored page id of 0 opens AddPageActivity with Page_Id 0. Any other id
                        // opens PageActivity for that page with an empty server_catid; for
                        // example, a stored 57 launches PageActivity with Page_Id 57.
                        String PageId=new SharedPrefs(context).getPG_ID();
                        if(PageId.equals("0")){
                            // Assigns the intent declared in case 1. A declaration inside a switch
                            // is scoped to the whole switch block, so case 8 can reuse the
                            // variable without case 1 having run.
                            intent = new Intent(context, AddPageActivity.class);
                            intent.putExtra("Page_Id","0");
                            context.startActivity(intent);
                        } else {
                            intent = new Intent(context, PageActivity.class);
                            intent.putExtra("Page_Id",PageId);
                            intent.putExtra("server_catid","");
                            context.startActivity(intent);
                        }
                        MainActivity.drawer.closeDrawer(GravityCompat.START);
                        break;

                    case 9:
                        Intent contactsIntent = new Intent(context, EmContactActivity.class);
                        context.startActivity(contactsIntent);
                        MainActivity.drawer.closeDrawer(GravityCompat.START);
                        break;

                    case 10:
                        AppCompatActivity activity10 = (AppCompatActivity) v.getContext();
                        Fragment myFragment8 = new ProfileFragment();
                        activity10.getSupportFragmentManager().beginTransaction().replace(R.id.frame, myFragment8).addToBackStack(null).commit();

                        MainActivity.drawer.closeDrawer(GravityCompat.START);
                        break;

                    case 11:
                        AppCompatActivity activity11 = (AppCompatActivity) v.getContext();
                        Fragment fragment11 = new SettingsFragment();
                        activity11.getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment11).addToBackStack(null).commit();
                        MainActivity.drawer.closeDrawer(GravityCompat.START);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always 12, the number of entries setMenu adds.
        return nameList.size();
    }

    /**
     * Closes the drawer first, then posts the transaction to the handler so it runs on a later
     * pass of the looper instead of inside the caller. The fragment goes into
     * R.id.layoutContainer1, not the R.id.frame used by the row clicks, and is put on the back
     * stack under its class name.
     */
    public void callPage(final Fragment myfragment) {
        MainActivity.drawer.closeDrawer(GravityCompat.START);
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentManager mgr = ((FragmentActivity) context)
                        .getSupportFragmentManager();
                FragmentTransaction trans;
                // commit throws IllegalStateException once the activity has saved its state. The
                // catch then retries on a fresh transaction with commitAllowingStateLoss, which
                // goes ahead but can lose the change if the activity is later restored.
                try {
                    trans = mgr.beginTransaction();
                    trans.replace(R.id.layoutContainer1, myfragment)
                            .addToBackStack(myfragment.getClass().getName()).commit();
                } catch (Exception e) {
                    trans = mgr.beginTransaction();
                    trans.replace(R.id.layoutContainer1, myfragment)
                            .addToBackStack(myfragment.getClass().getName()).commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Sends the access key, the stored category and user ids, and View_Add No to BILL_BOARD_LIST.
     * Only the two-argument constructor calls it, so it runs once for each such adapter.
     */
    public void getBillBoards() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("Accesskey", Services.Accesskey);
        postData.put("Category_Id", new SharedPrefs(context).getCat_Id());
        postData.put("User_Id", new SharedPrefs(context).getUserId());
        postData.put("View_Add", "No");

        new MyAsyncTaskNew(context, new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a Status of 1 is acted on. Any other status leaves this adapter, with
                    // no badge, in place.
                    if (jsonObject.getString("Status").equals("1")) {
                        // For example, UnRead 4 builds an adapter with count 4 whose row 6 shows
                        // the badge, while UnRead 0 builds one that hides it.
                        int unread_count = jsonObject.getInt("UnRead");

                        // A fresh adapter is swapped in instead of updating bill_board_count and
                        // notifying. It is set on MainActivity's static RecyclerView whether or
                        // not that view still shows this adapter.
                        DrawerAdapter drawerAdapter = new DrawerAdapter(context, Category_Name, unread_count);
                        MainActivity.mRecyclerView.setAdapter(drawerAdapter);
                    }
                } catch (Exception e) {
                    // Bad JSON or a missing Status or UnRead key is only printed, and the drawer
                    // keeps working without the count.
                    e.printStackTrace();
                }
            }
        }, Services.BILL_BOARD_LIST, postData).execute();
    }
}
