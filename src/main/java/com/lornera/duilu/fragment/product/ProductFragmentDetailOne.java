/*
 * Inflates the product detail list layout and keeps a reference to its listView element as a
 * TextView. It loads no data and has no other behavior.
 */
package com.lornera.duilu.fragment.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornera.duilu.R;

public class ProductFragmentDetailOne extends Fragment {

    private TextView listText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_product_detail_list, container, false);


        initViews(fragmentView);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View fragmentView){

        // The cast requires the view with id listView in this layout to be a TextView; otherwise a
        // ClassCastException is thrown.
        listText = (TextView)fragmentView.findViewById(R.id.listView);
    }
}
