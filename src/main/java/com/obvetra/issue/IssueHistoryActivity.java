/*
 * Hosts IssueHistoryFragment under the "My Logged Issues" title and passes the intent extras on as
 * fragment arguments. When an issue detail screen started with the ISSUE_DETAIL request code
 * returns RESULT_OK, the fragment is asked to refresh so edits or deletions show up.
 */
package com.obvetra.issue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.obvetra.citizen.reporting.BaseActivity;
import com.obvetra.citizen.reporting.R;

public class IssueHistoryActivity extends BaseActivity {
    private Toolbar toolbar;
    private IssueHistoryFragment issueHistoryFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_single_fragment_activity);

        Bundle newExtras = getIntent().getExtras();

        issueHistoryFragment = new IssueHistoryFragment();
        issueHistoryFragment.setArguments(newExtras);
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, issueHistoryFragment).commit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Custom configuration of actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Logged Issues");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()){
            case android.R.id.home:
                // Up just closes the activity without setting a result.
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers a reload; IssueDetailActivity returns RESULT_CANCELED from Up
        // when its watchlist flag is unset.
        if (requestCode == IssueDetailActivity.ISSUE_DETAIL) {
            if(resultCode == RESULT_OK){
                issueHistoryFragment.refreshPage();
            }
        }
    }
}
