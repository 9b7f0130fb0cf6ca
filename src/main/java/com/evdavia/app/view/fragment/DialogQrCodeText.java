package com.evdavia.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavia.app.R;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.model.QrCodeItem;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link DialogQrCodeText#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DialogQrCodeText extends DialogFragment {
    /**
     * Read from the fragment arguments in onCreate, so it stays null when the dialog is built
     * without newInstance.
     */
    private QrCodeItem item;

    // the fragment initialization parameters
    private static final String ARG_QR_CODE_ITEM = "item";

    private TextView tvTitle;
    private TextView tvContent;
    private Button btnFechar;
    private Button btnCopiar;

    public DialogQrCodeText() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param item The item that this dialog has been opened for.
     * @return A new instance of fragment DialogQrCodeText.
     */
    public static DialogQrCodeText newInstance(QrCodeItem item) {
        DialogQrCodeText fragment = new DialogQrCodeText();
        Bundle args = new Bundle();
        // The item travels in the arguments bundle, so it survives the fragment being recreated by
        // the system, unlike a constructor parameter.
        args.putSerializable(ARG_QR_CODE_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            item = (QrCodeItem) getArguments().getSerializable(ARG_QR_CODE_ITEM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_dialog_qr_code_text, container, false);

        // Called on the dialog from onCreateView, so the title bar is hidden before the content
        // view is attached.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);

        tvTitle = root.findViewById(R.id.txt_title);
        tvContent = root.findViewById(R.id.txt_content);
        btnFechar = root.findViewById(R.id.btn_fechar);
        btnCopiar = root.findViewById(R.id.btn_copiar);

        // Needs item to be set; a dialog created without newInstance would throw here.
        tvTitle.setText(item.getTitle());
        tvContent.setText(item.getContent());

        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnCopiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipBoard();
            }
        });

        return root;
    }

    /**
     * Any failure while copying ends in a short toast and leaves the dialog open.
     */
    private void copyToClipBoard() {
        try
        {
            HelperFunctions.copyTextToClipboard(getActivity(), item.getContent());
        }
        catch(Exception ex)
        {
            Toast.makeText(getContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This override decides the dialog theme, so the theme passed to setStyle in onCreateView has
     * no visible effect.
     */
    @Override
    public int getTheme() {
        return R.style.ThemeOverlay_AppCompat_Dialog_Alert;
    }

}
