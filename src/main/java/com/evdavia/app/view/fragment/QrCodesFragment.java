package com.evdavia.app.view.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdavia.app.R;
import com.evdavia.app.event.SavedQrCodeEvent;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.model.QrCodeItem;
import com.evdavia.app.view.activity.MainActivity;
import com.evdavia.app.view.adapter.QrCodeItemAdapter;
import com.evdavia.app.view.util.ViewHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.ManyQuery;
import se.emilsjolander.sprinkles.Query;

/**
 * History of the scanned QR codes (the captured_qr_codes rows), newest first. A tap opens the code
 * as a new scan of it would: a short link opens its document through MainActivity, another link
 * opens externally, a contact card or a text opens its dialog. The list reloads whenever a scan
 * saves a code (SavedQrCodeEvent).
 */
public class QrCodesFragment extends Fragment implements QrCodeItemAdapter.OnDocumentListItemListener {

    private static final String SCREEN_NAME = "QR codes screen";
    private static final String QR_CODES_QUERY = "SELECT * FROM captured_qr_codes ORDER BY id DESC";

    private OnFragmentInteractionListener mListener;
    private QrCodeItemAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View mEmptyView;

    public QrCodesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mListener = (OnFragmentInteractionListener) getActivity();
            mListener.onQrCodeFragmentAttach();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mAdapter = new QrCodeItemAdapter();
        mAdapter.setDocumentListItemListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_codes, container, false);
        mRecyclerView = view.findViewById(R.id.items_list);
        mEmptyView = view.findViewById(R.id.empty_layout);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sticky SavedQrCodeEvent of the last scan arrives at once and loads the list.
        EventBus.getDefault().register(this);
        loadQrCodes();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalyticsUtil.with(getActivity())
                .setScreenName(SCREEN_NAME)
                .sendSelectContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView = null;
        mEmptyView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * A scan saved (or re-titled) a code. The event carries no getter, so the list is read again;
     * the query runs after the pending save on the same background thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onQrCodeSaved(SavedQrCodeEvent event) {
        loadQrCodes();
    }

    private void loadQrCodes() {
        Query.many(QrCodeItem.class, QR_CODES_QUERY).getAsync(getLoaderManager(), onQrCodesLoaded);
    }

    private ManyQuery.ResultHandler<QrCodeItem> onQrCodesLoaded = new ManyQuery.ResultHandler<QrCodeItem>() {
        @Override
        public boolean handleResult(CursorList<QrCodeItem> result) {
            mAdapter.load(result.asList());
            result.close();
            if (mEmptyView != null) {
                mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
            return true;
        }
    };

    @Override
    public void onItemClick(View view, int position, boolean longClick) {
        QrCodeItem item = mAdapter.getItemAt(position);
        String content = item.getContent();

        if ("URL".equals(item.getType())) {
            if (content.contains("://1mc.co/")) {
                // MainActivity looks the code up as it does for a scanned short link.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("evdavia", HelperFunctions.getMCCode(content));
                startActivity(intent);
            } else {
                FirebaseAnalyticsUtil.with(getActivity()).sendEvent("open_qrcode_url");
                ViewHelper.showExternalLink(getActivity(), content);
            }
        } else if ("VCARD".equals(item.getType())) {
            FirebaseAnalyticsUtil.with(getActivity()).sendEvent("open_qrcode_vcard");
            DialogQrCodeVCard.newInstance(item)
                    .show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "dialog_qr_code_v_card");
        } else {
            FirebaseAnalyticsUtil.with(getActivity()).sendEvent("open_qrcode_text");
            DialogQrCodeText.newInstance(item)
                    .show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "dialog_qr_code_item");
        }
    }

    /**
     * Shares the code's raw content as plain text.
     */
    @Override
    public void onItemShareListener(int position) {
        QrCodeItem item = mAdapter.getItemAt(position);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, item.getContent());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * This interface must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onQrCodeFragmentAttach();
    }
}
