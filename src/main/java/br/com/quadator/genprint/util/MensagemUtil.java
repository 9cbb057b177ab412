package br.com.quadator.genprint.util;

import android.content.Context;
import android.widget.Toast;

public class MensagemUtil {

    /**
     * A Toast of the application context, so the message stays on screen after the activity that
     * shows it finishes.
     */
    public static void addMsg(Context context, String mensagem) {
        Toast.makeText(context.getApplicationContext(), mensagem, Toast.LENGTH_LONG).show();
    }
}
