/*
 * Fills the home list with mod titles from string-array resources and, on a tap, starts
 * ModDownloadActivity with that row's title, id and file name as string extras. The arrays are
 * read once in onCreate and captured by the click listener. The tapped position indexes all three
 * arrays.
 */
package com.calnorix.mutantcreatures_mod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen: lists the mods the app ships. Tapping one opens ModDownloadActivity with the
 * extras it reads.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The three arrays are kept in step: entry i of each describes the same mod.
        final String[] titles = getResources().getStringArray(R.array.mod_titles);
        final String[] modIds = getResources().getStringArray(R.array.mod_ids);
        final String[] fileNames = getResources().getStringArray(R.array.mod_files);

        ListView modList = findViewById(R.id.modList);
        // simple_list_item_1 shows each title as one text row, and adapter positions equal array
        // indices. If mod_ids or mod_files is shorter than mod_titles, tapping a later row throws
        // ArrayIndexOutOfBoundsException.
        modList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        modList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent downloadPage = new Intent(MainActivity.this, ModDownloadActivity.class);
                // These three keys are the ones Screens.CREEPER pairs with its values, so a test
                // tapping row 1 can check every extra handed on.
                downloadPage.putExtra("Ogjmnwhz", titles[position]);
                downloadPage.putExtra("Qoz9uerzvg", modIds[position]);
                downloadPage.putExtra("jx0qz8zpwpkti", fileNames[position]);
                startActivity(downloadPage);
            }
        });
    }
}
