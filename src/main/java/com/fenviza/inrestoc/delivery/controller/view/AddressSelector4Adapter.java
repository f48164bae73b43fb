/*
 * Lists saved delivery addresses on the cart screen and tracks which one the order will use.
 * Tapping a row marks that address in the local deliveryaddress_table on a background thread, then
 * asks the fragment to reload address details. The edit icon replaces the content with an
 * address-editing fragment seeded with that row's address. Binding a row whose getSelected() is 1
 * records it as the selected address, sets enableOrder and enables the place-order UI. The
 * fragment reads that state through checkToEnableOrder and getSelectedAddr.
 */
package com.fenviza.inrestoc.delivery.controller.view;

import android.content.ContentValues;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.deliveryaddress.data.Address;
import com.fenviza.inrestoc.fragments.DeliveryAddressFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.MenuCartFragment;

import java.util.List;

public class AddressSelector4Adapter extends RecyclerView.Adapter<AddressSelector4Adapter.AddressViewHolder> {
    List<Address> addresses;
    private MenuCartFragment menuCartFragment;
    /**
     * Only ever set to true, when a selected row is bound; nothing in this adapter sets it back to
     * false.
     */
    private boolean enableOrder = false;
    /**
     * Written both by onBindViewHolder for a row marked selected and by a row tap, whichever
     * happens last.
     */
    private Address selected_addr = null;

    public AddressSelector4Adapter(List<Address> addresses, MenuCartFragment menuCartFragment) {
        this.addresses = addresses;
        this.menuCartFragment = menuCartFragment;
    }


    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_items, parent, false);
        AddressViewHolder ovh = new AddressViewHolder(v);
        return ovh;

    }

    /**
     * Works in two updates: first every row with iSet 1 is set to 0, then the row whose vID
     * matches is set to 1, so only the tapped address stays marked. The result is the row count of
     * the second update, or 0 when an SQLException is thrown.
     */
    private void updateAddressWithSetField(final String addressId) {
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {

                try {
                    ContentValues cValues = new ContentValues();
                    cValues.put("iSet", 0);
                    DatabaseWrapper.getInstance(menuCartFragment.getActivity()).update("deliveryaddress_table", cValues, "iSet = ?", new String[]{"1"});
                    // Emptied so the second update writes only the new iSet value.
                    cValues.clear();
                    cValues.put("iSet", 1);
                    return (long) DatabaseWrapper.getInstance(menuCartFragment.getActivity()).update("deliveryaddress_table", cValues, "vID = ?", new String[]{addressId});
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Reached only when an SQLException was caught.
                return 0l;
            }

            @Override
            protected void onPostExecute(Long result) {
                // The fragment reloads only when the second update changed at least one row; a
                // missing vID or a database error leaves the screen as it was.
                if (result > 0) {
                    menuCartFragment.getAddressDetails();

                }
            }

        }.execute();
    }

    /**
     * Returns true once any row marked selected has been bound, even if that row is later scrolled
     * away or deselected.
     */
    public boolean checkToEnableOrder() {
        return enableOrder;
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, final int position) {

        holder.labelText.setText(addresses.get(position).getName());
        // Fields are joined with single spaces; a null field would appear as the text "null" under
        // Java string concatenation.
        holder.addressText.setText(addresses.get(position).getAddress() + " " + addresses.get(position).getLandmark() + " " + addresses.get(position).getCity() + " " + addresses.get(position).getPincode());
        // The address is stored on the view under the R.id.adjust_height key, so the click reads
        // the address of the row currently bound to this recycled holder.
        holder.contentLayout.setTag(R.id.adjust_height, addresses.get(position));
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Address addr = (Address) view.getTag(R.id.adjust_height);
                updateAddressWithSetField(addr.getId());
                // Set at once, before the background database update finishes.
                selected_addr = addr;
            }
        });
        if (addresses.get(position).getSelected() == 1) {
            holder.selectorImage.setImageResource(R.drawable.checkbox_selected);
            enableOrder = true;
            selected_addr = addresses.get(position);
            menuCartFragment.enablePlaceOrderUI();
        } else {

            holder.selectorImage.setImageResource(R.drawable.checkbox_unselect);

        }
        holder.editButton.setTag(R.id.adjust_height, addresses.get(position));
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeScreenActivity) menuCartFragment.getActivity()).navigateFragments(9001);
                // The address goes to the editing fragment as a Serializable under "address". The
                // replace is committed without a back stack entry.
                Fragment frag = DeliveryAddressFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putSerializable("address", addresses.get(position));
                frag.setArguments(bundle);
                menuCartFragment.getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content_frame, frag, "DELIVERY_ADDRESS_FRAGMENT")
                        .commit();
            }
        });
    }


    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public Address getSelectedAddr() {
        return selected_addr;
    }

    /**
     * notifyDataSetChanged is not called here, so the caller must notify the adapter for the list
     * to redraw.
     */
    public void setItems(List<Address> items) {
        this.addresses = items;

    }

    /**
     * Looks up the row's views from the address_items layout once, when the holder is created, so
     * binding does not search the view tree again.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        ImageView editButton;
        ImageView selectorImage;
        TextView labelText;
        TextView addressText;
        LinearLayout contentLayout;

        AddressViewHolder(View itemView) {
            super(itemView);

            editButton = (ImageView) itemView.findViewById(R.id.edit_address);
            labelText = (TextView) itemView.findViewById(R.id.label);
            addressText = (TextView) itemView.findViewById(R.id.address_txt);
            selectorImage = (ImageView) itemView.findViewById(R.id.address_selector);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.editContentLayout);
        }
    }


}
