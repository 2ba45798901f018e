/*
 * Displays one cafe's name and menu text, both read as strings from the launching intent's Name
 * and MenuItems extras. The back image goes through the overridden onBackPressed, so both it and
 * the system back key leave with the fade transition.
 */
package brinetor.com.cui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Cafe_MenuItems extends AppCompatActivity {
    TextView menuList,cafe_Name;
    ImageView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cafe_menuitems_list);
        menuList=(TextView)findViewById(R.id.cafe_menuitems_list_textview);
        cafe_Name=(TextView)findViewById(R.id.cafe_menuitems_list_CafeName);
        // getExtras is used without a check, so this screen needs the launching intent to carry an
        // extras bundle.
        menuList.setText(getIntent().getExtras().getString("MenuItems"));
        cafe_Name.setText(getIntent().getExtras().getString("Name"));

        back=(ImageView)findViewById(R.id.cafe_menuitems_list_Back_Button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
    }
}
