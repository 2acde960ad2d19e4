/*
 * Shows a list of billboard entries loaded from a server, together with a bottom navigation bar.
 * onCreate builds the screen, wires the back arrow and the bottom bar, prepares the RecyclerView
 * and then calls getBillBoards. That method posts the access key, the stored category id and the
 * stored user id to the billboard list endpoint. When the response has Status "1", it refreshes
 * MainActivity's drawer list with the unread count, turns each Data entry into a DataUtils row
 * behind a blank first row, and gives the rows and the returned email to BillBoardsAdapter. Going
 * back starts MainActivity and finishes this screen.
 */
package com.zentatia.oneconnect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentatia.oneconnect.Adapters.BillBoardsAdapter;
import com.zentatia.oneconnect.Adapters.DrawerAdapter;
import com.zentatia.oneconnect.AsyncTask.MyAsyncInterface;
import com.zentatia.oneconnect.AsyncTask.MyAsyncTaskPost;
import com.zentatia.oneconnect.Helpers.DataUtils;
import com.zentatia.oneconnect.Helpers.Services;
import com.zentatia.oneconnect.Helpers.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillBoardActivity extends AppCompatActivity{

    /**
     * Assigned in onCreate before getBillBoards runs, and read later by the response callback when
     * it sets the adapter.
     */
    RecyclerView rvBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_boards);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the back arrow through the overridden onBackPressed, so it also reopens
                // MainActivity instead of only popping this screen.
                onBackPressed();
            }
        });
        setUpBottomView();
        rvBill = (RecyclerView) findViewById(R.id.rvBill);
        rvBill.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvBill.setLayoutManager(mLayoutManager);
        rvBill.setNestedScrollingEnabled(false);
        // Called last so rvBill already has its layout manager when the response callback attaches
        // an adapter.
        getBillBoards();
    }

    /**
     * Sends a POST whose body map holds the access key, the category and user ids from
     * SharedPrefs, and View_Add set to "Yes"; the list is filled only from the response callback.
     */
    public void getBillBoards(){
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("Accesskey", Services.Accesskey);
        map.put("Category_Id", new SharedPrefs(this).getCat_Id());
        map.put("User_Id",new SharedPrefs(this).getUserId());
        map.put("View_Add","Yes");
        Log.e("postdata",""+map.toString());


        // The callback receives the raw response string; any JSONException inside it is only
        // printed, leaving the list without a new adapter.
        new MyAsyncTaskPost(this, new MyAsyncInterface() {
            @Override
            public void MyAsyncInterfaceMethod(String response) {
                try {
                    Log.e("Res",response);

                    JSONObject object = new JSONObject(response);
                    String mainstatus = object.getString("Status");
                    final ArrayList<DataUtils> dataUtils = new ArrayList<>();

                    // Only Status "1" is handled; any other status leaves both the drawer and the
                    // billboard list untouched.
                    if (mainstatus.equals("1")) {
                        String Email_Id = object.getString("Email_Id");
                        int UnRead = object.getInt("UnRead");
                        DrawerAdapter adapter = new DrawerAdapter(BillBoardActivity.this, new SharedPrefs(BillBoardActivity.this).getCat_Name(), UnRead);
                        // Swaps the adapter on MainActivity's static drawer list for a fresh one
                        // built from the stored category name and the server's UnRead count.
                        MainActivity.mRecyclerView.setAdapter(adapter);

                        JSONArray array = object.getJSONArray("Data");

                        // First entry is an empty placeholder row
                        DataUtils placeholder=new DataUtils();

                        // The blank row uses id "0", zero likes and views, and empty text, and
                        // gets no image; real entries therefore start at index 1, so three Data
                        // entries give the adapter four rows.
                        placeholder.setBill_Contect_No("");
                        placeholder.setBill_Date("");
                        placeholder.setBill_Id("0");
                        placeholder.setBill_Like_Status("0");
                        placeholder.setBill_Likes("0");
                        placeholder.setBill_Price("");
                        placeholder.setBill_Views("0");
                        dataUtils.add(placeholder);

                        for (int i = 0; i < array.length(); i++) {
                            DataUtils dataItem = new DataUtils();
                            JSONObject jobj = array.getJSONObject(i);
                            String Bill_Id = jobj.getString("Bill_Id");
                            String Bill_Image = jobj.getString("Bill_Image");
                            String Monthly_Cost = jobj.getString("Monthly_Cost");
                            String Contact_No = jobj.getString("Contact_No");
                            // getInt throws if any of these fields is missing or not numeric,
                            // which aborts the whole loop, so no adapter is set.
                            int Like = jobj.getInt("Like");
                            int View = jobj.getInt("View");
                            int Like_Status = jobj.getInt("Like_Status");

                            dataItem.setBill_Contect_No(""+ Contact_No);
                            dataItem.setBill_Date("");
                            dataItem.setBill_Id("" + Bill_Id);
                            // Normalises the like flag: 0 gives "0" and any other integer, such as
                            // 2 or -1, gives "1".
                            dataItem.setBill_Like_Status(("" + Like_Status).equals("0") ? "0" : "1");
                            dataItem.setBill_Likes("" + Like);
                            dataItem.setBill_Price("" + Monthly_Cost);
                            dataItem.setBill_Views("" + View);
                            // Only spaces are escaped, so "my bill.jpg" becomes "my%20bill.jpg"
                            // appended to Services.BILL_IMAGE_IMG; other characters are passed
                            // through unchanged.
                            dataItem.setBill_Image(Services.BILL_IMAGE_IMG + Bill_Image.replaceAll(" ","%20"));

                            dataUtils.add(dataItem);

                        }

                        // The adapter is built only after every entry has parsed, so the list is
                        // replaced all at once or not at all.
                        BillBoardsAdapter billBoardsAdapter=new BillBoardsAdapter(BillBoardActivity.this,dataUtils,Email_Id);
                        rvBill.setAdapter(billBoardsAdapter);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, Services.BILL_BOARD_LIST, map).execute();

    }

    /**
     * Marks the bill tab as current with the primary colour and the coloured icon, and gives the
     * other five tabs click handlers; the bill tab itself gets none.
     */
    public void setUpBottomView() {
        LinearLayout linear_home=(LinearLayout) findViewById(R.id.linear_home);
        ImageView img_home=(ImageView) findViewById(R.id.img_home);
        TextView txt_home=(TextView) findViewById(R.id.txt_home);

        LinearLayout linear_pages=(LinearLayout) findViewById(R.id.linear_pages);
        ImageView img_page=(ImageView) findViewById(R.id.img_page);
        TextView txt_page=(TextView) findViewById(R.id.txt_page);

        LinearLayout linear_eshop=(LinearLayout) findViewById(R.id.linear_eshop);
        ImageView img_shop=(ImageView) findViewById(R.id.img_shop);
        TextView txt_shop=(TextView) findViewById(R.id.txt_shop);

        LinearLayout linear_qna=(LinearLayout) findViewById(R.id.linear_qna);
        ImageView img_qna=(ImageView) findViewById(R.id.img_qna);
        TextView txt_qna=(TextView) findViewById(R.id.txt_qna);

        LinearLayout linear_offer=(LinearLayout) findViewById(R.id.linear_offer);
        ImageView img_offer=(ImageView) findViewById(R.id.img_offer);
        TextView txt_offer=(TextView) findViewById(R.id.txt_offer);

        LinearLayout linear_bill=(LinearLayout) findViewById(R.id.linear_bill);
        ImageView img_bill=(ImageView) findViewById(R.id.img_bill);
        TextView txt_bill=(TextView) findViewById(R.id.txt_bill);
        txt_bill.setTextColor(getResources().getColor(R.color.colorPrimary));
        img_bill.setImageResource(R.drawable.ic_color_bill);

        linear_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MainActivity without finishing this activity, so this screen stays on the
                // back stack, unlike the back button path.
                Intent intent=new Intent(BillBoardActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        linear_pages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(BillBoardActivity.this, PageListActivity.class);
                // PageListActivity receives Subscribe_Pages set to "N" from this tab.
                intent.putExtra("Subscribe_Pages","N");
                startActivity(intent);
            }
        });

        linear_eshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(BillBoardActivity.this, EShopingActivity.class);
                startActivity(intent);
            }
        });

        linear_qna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BillBoardActivity.this, QuestionActivity.class);
                startActivity(intent);
            }
        });

        linear_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BillBoardActivity.this, LocalOffersListActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity and then finishes this screen, rather than returning to whatever
        // screen opened it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
