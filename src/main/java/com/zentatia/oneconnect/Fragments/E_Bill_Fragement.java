/*
 * Loads the billboard list for the user's saved category and shows it in a vertical RecyclerView.
 * onCreateView sets up the list and calls getBillBoards right away. That method posts the access
 * key, category id and user id through MyAsyncTaskPost. The JSON reply is turned into DataUtils
 * rows, and the rows are handed to BillBoardsAdapter. The same reply also resets the main drawer's
 * adapter with the unread count, so this screen updates MainActivity's shared static mRecyclerView
 * as a side effect.
 */
package com.zentatia.oneconnect.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentatia.oneconnect.Adapters.BillBoardsAdapter;
import com.zentatia.oneconnect.Adapters.DrawerAdapter;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;
import com.zentatia.oneconnect.MainActivity;
import com.zentatia.oneconnect.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class E_Bill_Fragement extends Fragment {

        View view;
        RecyclerView rvBill;

        /**
         * Inflates the layout, sets the title and wires the back icon to the activity's back
         * handling. It then starts the fetch, so a new request goes out each time the view is
         * recreated.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

            view = inflater.inflate(R.layout.fragment_e__bill__fragement, container, false);
            getActivity().setTitle("E-Bill Boards");

            view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            rvBill =(RecyclerView) view.findViewById(R.id.rvBill);
            rvBill.setHasFixedSize(true);
            rvBill.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Nested scrolling is off, so the list does not pass its scroll gestures on to a
            // nested-scrolling parent.
            rvBill.setNestedScrollingEnabled(false);

            getBillBoards();

            return  view;
        }

        /**
         * Builds the POST parameters and sends them to Services.BILL_BOARD_LIST. The list stays
         * without an adapter unless the reply has Status "1" and every key read below is present.
         * Any JSONException skips the whole update, including the drawer reset if it is thrown
         * before that.
         */
        public void getBillBoards()
        {
            HashMap<String,String> map = new HashMap<>();
            map.put("Accesskey", Services.Accesskey);
            map.put("Category_Id", new SharedPrefs(getActivity()).getCat_Id());
            map.put("User_Id", new SharedPrefs(getActivity()).getUserId());
            // Sent as the fixed literal "Yes" on every call.
            map.put("View_Add", "Yes");
            Log.e("postdata",map.toString());

            new MyAsyncTaskPost(getActivity(), new MyAsyncInterface() {
                @Override
                public void MyAsyncInterfaceMethod(String res) {
                    Log.e("Res",res);
                    try {
                        JSONObject object = new JSONObject(res);
                        String status =  object.getString("Status");
                        ArrayList<DataUtils> utilses = new ArrayList<>();
                        // Any other status leaves both the drawer and the billboard list as they
                        // were.
                        if(status.equals("1"))
                        {
                            String Email_Id  =  object.getString("Email_Id");
                            int unRead  =  object.getInt("UnRead");
                            // The drawer adapter is rebuilt from the saved category name and the
                            // server's unread count, which refreshes its badge from this reply.
                            DrawerAdapter adapter = new DrawerAdapter(getActivity(),new SharedPrefs(getActivity()).getCat_Name(),unRead);
                            MainActivity.mRecyclerView.setAdapter(adapter);
                            JSONArray array = object.getJSONArray("Data");
                            // A fixed first row with id "0", empty text and zero counts goes ahead
                            // of the server rows. For a Data array of 3 entries, the adapter gets
                            // 4 items, and server rows start at position 1.
                            DataUtils utils = new DataUtils();
                            utils.setBill_Contect_No("");
                            utils.setBill_Date("");
                            utils.setBill_Id("0");
                            utils.setBill_Like_Status("0");
                            utils.setBill_Likes("0");
                            utils.setBill_Price("");
                            utils.setBill_Views("0");
                            utilses.add(utils);
                            for (int i=0;i<array.length();i++)
                            {
                                JSONObject object1 = array.getJSONObject(i);
                                String Bill_Id =object1.getString("Bill_Id");
                                String Bill_Image =object1.getString("Bill_Image");
                                String Monthly_Cost =object1.getString("Monthly_Cost");
                                String Contact_No =object1.getString("Contact_No");
                                // getInt throws if a value is missing or not numeric, so one bad
                                // entry drops every row.
                                int Like =object1.getInt("Like");
                                int View =object1.getInt("View");
                                int Like_Status =object1.getInt("Like_Status");
                                DataUtils billUtil =new DataUtils();
                                billUtil.setBill_Contect_No(Contact_No);
                                billUtil.setBill_Date("");
                                billUtil.setBill_Id(Bill_Id);
                                // Any non-zero status becomes "1". For example, 0 gives "0", while
                                // 1 or 2 give "1".
                                if(Like_Status==0)
                                {
                                    billUtil.setBill_Like_Status("0");
                                }
                                else
                                {
                                    billUtil.setBill_Like_Status("1");
                                }
                                billUtil.setBill_Likes(String.valueOf(Like));
                                billUtil.setBill_Price(Monthly_Cost);
                                billUtil.setBill_Views(String.valueOf(View));
                                // Spaces are URL-encoded before the name is appended to the image
                                // base. For example, "new board.jpg" becomes the base followed by
                                // "new%20board.jpg". Other special characters pass through
                                // unchanged.
                                billUtil.setBill_Image(Services.BILL_IMAGE_IMG+Bill_Image.replaceAll(" ","%20"));
                                utilses.add(billUtil);
                            }
                            // Email_Id from the top level of the reply is given to the adapter
                            // along with the rows.
                            BillBoardsAdapter billBoardsAdapter =new BillBoardsAdapter(getActivity(),utilses,Email_Id);
                            rvBill.setAdapter(billBoardsAdapter);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },Services.BILL_BOARD_LIST,map).execute();
        }

}
