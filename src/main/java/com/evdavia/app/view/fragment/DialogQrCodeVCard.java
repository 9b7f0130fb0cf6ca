/*
 * Shows the contact card held in a QR code (MECARD, BIZCARD or vCard text) as a list of labelled
 * attributes in a dialog, with buttons to close it or save the contact. newInstance puts the item
 * in the arguments bundle, onCreate reads it back, and onCreateView chooses a parser by the
 * content's prefix. splitCompoundAttributes turns the parsed lines into keyed attributes, and
 * getVCardAttributeMappedName relabels each key for the device language. The resulting list is
 * handed to an adapter. vCardFieldsMap and language are loaded in onCreateView before any key is
 * mapped.
 */
package com.evdavia.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavia.app.R;
import com.evdavia.app.helpers.DeviceUtils;
import com.evdavia.app.helpers.RemoteConfigFacade;
import com.evdavia.app.model.QrCodeItem;
import com.evdavia.app.model.VCardAttribute;
import com.evdavia.app.view.adapter.VCardAttributesAdapter;
import com.evdavia.app.view.util.ViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link DialogQrCodeVCard#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DialogQrCodeVCard extends DialogFragment {
    /**
     * Set in onCreate from the arguments; onCreateView dereferences it, so the fragment is
     * expected to be built through newInstance.
     */
    private QrCodeItem item;
    private ListView vCardAttributesListview;

    // the fragment initialization parameters
    private static final String ARG_QR_CODE_ITEM = "item";
    private TextView txtTitle;

    private Button btnSalvar;
    private Button btnFechar;

    /**
     * Keyed by language code; getVCardAttributeMappedName reads each entry as a list of
     * key-to-label maps.
     */
    private Map<String, Map<String,String>> vCardFieldsMap;
    private String language;

    public DialogQrCodeVCard() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param item The item that this dialog has been opened for.
     * @return A new instance of fragment DialogQrCodeVCard.
     */
    public static DialogQrCodeVCard newInstance(QrCodeItem item) {
        DialogQrCodeVCard fragment = new DialogQrCodeVCard();
        Bundle args = new Bundle();
        // Stored as a Serializable in the arguments, which the fragment manager keeps when it
        // re-creates the fragment, so onCreate can read the item again.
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
        View root  = inflater.inflate(R.layout.fragment_dialog_qr_code_v_card, container, false);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);

        txtTitle = root.findViewById(R.id.txt_title);
        vCardAttributesListview = root.findViewById(R.id.vcard_attributes_listview);

        btnFechar = root.findViewById(R.id.btn_fechar);
        btnSalvar = root.findViewById(R.id.btn_save);

        txtTitle.setText(item.getTitle());

        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveContact();
            }
        });

        // Loaded before parsing so the relabelling loop below can use them; when the map is null,
        // keys are shown as parsed.
        vCardFieldsMap = RemoteConfigFacade.getVCardFields(getContext());
        language = DeviceUtils.getLanguage();

        String[] vCardLines;
        // The prefix checks are case-sensitive, and any other content, such as "BEGIN:VCARD...",
        // is parsed as vCard lines.
        if(item.getContent().startsWith("MECARD")) {
            vCardLines = getMeCardsAttributes(item.getContent());
        } else if(item.getContent().startsWith("BIZCARD")) {
            vCardLines = getBizCardsAttributes(item.getContent());
        } else {
            vCardLines = getVCardAttributes(item.getContent());
        }

        // For example, "MECARD:N:Doe,John;TEL:123;;" becomes ["N:Doe,John", "TEL:123"] because
        // split drops trailing empty entries. The N value holds no semicolon, so it stays one
        // attribute, N=Doe,John.
        List<VCardAttribute> attributes = splitCompoundAttributes(vCardLines);

        for (VCardAttribute attribute : attributes) {
            String mappedName = getVCardAttributeMappedName(attribute.getKey());
            // The key is replaced in place, so the adapter shows the label rather than the raw
            // key.
            attribute.setKey(mappedName);
        }
        VCardAttributesAdapter attributesAdapter = new VCardAttributesAdapter(getActivity(), attributes);
        vCardAttributesListview.setAdapter(attributesAdapter);
        return root;
    }

    private String[] getVCardAttributes(String vCardContent) {
        // A line folded onto the next one, which starts with a space or a tab, is joined back first.
        return vCardContent.replaceAll("\r?\n[ \t]", "").split("\n");
    }

    private String[] getMeCardsAttributes(String meCardContent) {
        // Only the literal "MECARD:" prefix is removed; empty entries between ";;" hold no
        // colon, and splitCompoundAttributes skips them.
        return meCardContent.replace("MECARD:","").split(";");
    }

    /**
     * Same splitting as MECARD, after removing the "BIZCARD:" prefix.
     */
    private String[] getBizCardsAttributes(String bizCardContent) {
        return bizCardContent.replace("BIZCARD:","").split(";");
    }

    /**
     * A line without a colon, such as a blank one, holds no attribute and is skipped. Lines with
     * several values become numbered keys, e.g. "N:Doe;John;;;" gives N.1=Doe and N.2=John, with
     * empty parts skipped and their numbers not reused.
     */
    private List<VCardAttribute> splitCompoundAttributes(String[] vCardLines) {
        List<VCardAttribute> attributes = new ArrayList<>();
        for(String line : vCardLines) {
            if (!line.contains(":"))
                continue;
            String type = line.substring(0, line.indexOf(":"));
            String values = line.substring(line.indexOf(":") + 1);

            // Ignore structural tags
            if (Arrays.asList("BEGIN", "END", "VERSION", "REV").contains(type))
                continue;

            // String.split drops trailing empty strings, so "John;;;" gives length 1 and is stored
            // under the plain key.
            String[] valuesList = values.split(";");
            // Parameters are split on comma, pipe or semicolon. For "TEL;TYPE=CELL" the loop below
            // appends "CELL", giving the key "TEL.CELL". Parameters such as "CHARSET=UTF-8" are
            // not added to the key.
            String[] attrType = type.split("[,|;]");
            String currentKey = attrType[0];
            if (attrType.length > 1) {
                for (String t : attrType) {
                    if (t.toLowerCase().contains("type") || Arrays.asList("HOME", "WORK", "CELL").contains(t)) {
                        t = t.replaceAll("(?i)type=", "");
                        currentKey += "." + t;
                    }
                }
            }
            if (valuesList.length > 1) {
                // Numbering starts at 1 and follows the value's position, so skipped empty parts
                // leave gaps.
                for (int i = 1; i <= valuesList.length; i++) {
                    String v = valuesList[i-1];
                    if (v == null || v.trim().isEmpty())
                        continue;
                    String key = currentKey + "." + i;
                    attributes.add(new VCardAttribute(key, v));
                }
            }
            else {
                if (values == null || values.trim().isEmpty())
                    continue;
                // Only an exact BDAY or ANNIVERSARY key is reformatted; a key that gained
                // parameters, such as "BDAY.TYPE", keeps the raw value.
                if (Arrays.asList("BDAY", "ANNIVERSARY").contains(currentKey)) {
                    values = tryBeautifyDate(values);
                }
                attributes.add(new VCardAttribute(currentKey, values));
            }
        }
        return attributes;
    }

    /**
     * Turns "19850412" into "12/04/1985"; if parsing throws, the input is returned as it was.
     */
    private String tryBeautifyDate(String date) {
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            Date d = sourceFormat.parse(date);

            SimpleDateFormat destFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            return destFormat.format(d);
        } catch (Exception ex) {
            return date;
        }
    }

    private String getVCardAttributeMappedName(String key) {
        if(vCardFieldsMap == null)
            return key;
        String mappedName = null;
        // Looks up the label lists for the device language first.
        List<Map<String,String>> vCardMappedNames = (List<Map<String,String>>) (Object) this.vCardFieldsMap.get(language);

        if(vCardMappedNames == null) { // If the current userLanguage is unavailable, use english
            vCardMappedNames = (List<Map<String,String>>) (Object) this.vCardFieldsMap.get("en");
        }

        // The maps are searched in order and the first label found wins.
        for(Map<String, String> vCardMappedName: vCardMappedNames){
            mappedName = vCardMappedName.get(key);
            if(mappedName != null){
                break;
            }
        }

        // A key with no entry in any map, such as "N.1" when none lists it, is shown unchanged.
        return mappedName != null ? mappedName : key;
    }

    private void saveContact() {
        try
        {
            // Saving is done by ViewHelper.openVCard with the whole item, not with the parsed
            // attributes.
            ViewHelper.openVCard(getActivity(), item);
        }
        catch(Exception ex)
        {
            // Any exception while saving is reported only as a short toast with the generic
            // server_error text.
            Toast.makeText(getContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getTheme() {
        // The dialog takes its theme from this override, the AppCompat alert dialog overlay.
        return R.style.ThemeOverlay_AppCompat_Dialog_Alert;
    }
}
