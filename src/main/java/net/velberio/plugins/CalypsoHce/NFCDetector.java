/*
 * Reports whether an NFC adapter exists and is enabled, by asking the NFC system service from the
 * given Context. getNfcStatus returns only ACTIVE, INACTIVE or NOT_INSTALLED. Status.toString
 * gives the three-letter code that the plugin sends to JavaScript.
 */
package net.velberio.plugins.CalypsoHce;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;

@Deprecated
final class NFCDetector
{
    private Context mContext;

    public enum Status
    {
        NOT_INSTALLED, NOT_SUPPORTED, INACTIVE, ACTIVE;

        private static final String VALUE_NOT_INSTALLED = "NIN";
        private static final String VALUE_NOT_SUPPORTED = "NSU";
        private static final String VALUE_INACTIVE = "NAC";
        private static final String VALUE_ACTIVE = "ACT";

        /**
         * Each constant returns a fixed code; NOT_INSTALLED shares the default branch, so any
         * unmatched case also yields its code.
         */
        public String toString()
        {
            switch (this)
            {
                case ACTIVE:
                    return VALUE_ACTIVE;
                case INACTIVE:
                    return VALUE_INACTIVE;
                case NOT_SUPPORTED:
                    return VALUE_NOT_SUPPORTED;
                case NOT_INSTALLED:
                default:
                    return VALUE_NOT_INSTALLED;
            }
        }
    }

    public NFCDetector(Context context)
    {
        this.mContext = context;
    }

    public Status getNfcStatus()
    {
         Context context = mContext;
         NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);

        // Return not installed if not capable at all
        if (nfcManager == null) return Status.NOT_INSTALLED;

        NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
        // A device that has the service but no default adapter is also reported as NOT_INSTALLED.
        if (nfcAdapter == null) { return Status.NOT_INSTALLED; }

        boolean isEnabled = nfcAdapter.isEnabled();
        if (isEnabled)
        {
            return Status.ACTIVE;
        }

        return Status.INACTIVE;
    }
}
