/*
 * Main screen of the printing app: it restores the saved seller code, environment and Bluetooth
 * printer, and takes its document either from a Pedido passed in the intent or from text, gzip
 * bytes or a stream shared by another app. Each print button opens one Bluetooth connection the
 * first time it is used, keeps it in mPrinter and starts an AsyncTask. That task turns the
 * document (collected data, NF-e XML, MDF-e XML or boleto JSON) into model objects and hands them
 * to a printing class together with mPrinter. The tasks share the progress dialog and the selected
 * environment, and they show their outcome through MensagemUtil. The connection is closed in
 * onDestroy.
 */
package br.com.quadator.genprint;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.quadator.genprint.MDFe.InfCTeDeseralizer;
import br.com.quadator.genprint.MDFe.InfNFe;
import br.com.quadator.genprint.MDFe.InfNFeDeserializer;
import br.com.quadator.genprint.MDFe.MDFe;
import br.com.quadator.genprint.MDFe.infCTe;
import br.com.quadator.genprint.NFe.NotaFiscal;
import br.com.quadator.genprint.adapter.Pedido;
import br.com.quadator.genprint.boleto.ListaBoletos;
import br.com.quadator.genprint.impressao.ImprimirBoleto;
import br.com.quadator.genprint.impressao.ImprimirDadosColetados;
import br.com.quadator.genprint.impressao.ImprimirMDFe;
import br.com.quadator.genprint.impressao.ImprimirNotaFiscal;
import br.com.quadator.genprint.telas.ListaPedido;
import br.com.quadator.genprint.util.BluetoothPrinter;
import br.com.quadator.genprint.util.Impressoras;
import br.com.quadator.genprint.util.MensagemUtil;
import br.com.quadator.genprint.util.SpinAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.json.XML;

import zpSDK.zpSDK.zpSDK_2;

/**
 * Holds its state in fields shared by the click listeners and the AsyncTasks. Views must be bound
 * by CarregarComponentesTela and barraProgresso must be created before any listener or task runs.
 */
public class PrincipalActivity extends AppCompatActivity {
    private Button btnConsultarCliente, btnImprimirTeste,
            btnImprimirDados, btnImprimirNFe, btnImprimirBoleto, btnImprimirBoletoPDF;
    private Spinner spinnerImpressora, spinnerAmbiente;
    private EditText edtCodigoVendedor;
    private TextView lblCliente;
    private Pedido pedido;
    /**
     * Raw shared content after decompress or extraction. ImprimirUmovme prints this string when it
     * is non-empty and otherwise falls back to the Pedido's activity history.
     */
    private String arquivoEntrada = "";
    private SweetAlertDialog barraProgresso;
    private SpinAdapter spinAdapter;
    private Impressoras impressoraSelecionada;
    /**
     * The single open printer connection, reused by every print button and closed only in
     * onDestroy. It stays null until a connection has succeeded.
     */
    private BluetoothPrinter mPrinter;
    /**
     * Set by buscarTipoArquivo to one of the five codes below, from tipoNFe = 1 to tipoPdf = 5.
     */
    private int tipoArquivo;
    private int tipoNFe = 1;
    private int tipoDadosColetados = 2;
    private int tipoTexto = 3;
    private int tipoBoleto = 4;
    private int tipoPdf = 5;
    /**
     * True only when the screen was opened with shared content, so that ImprimirUmovme closes the
     * activity once it has shown its message.
     */
    private boolean fecharAPPAposImprimir;
    private final float FONT_TITLE = 4.4f;
    private Button btnImprimirMDFe, btnAtualizarApp;
    private Switch swtConsultaPorCliente;
    /**
     * The "config" preferences file, which holds the seller code, the query switch, the
     * environment and the printer as JSON.
     */
    private SharedPreferences prefs = null;
    private static final int REQUEST_CODE_PERMISSIONS = 100;
    /**
     * The order of steps matters here: the VM policy is installed before super.onCreate, views are
     * bound before listeners are attached, and the saved printer is read before listarImpressoras
     * so that it can be reselected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A VmPolicy built with no detections enabled replaces any stricter policy for the whole
        // process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        fecharAPPAposImprimir = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        // On API 26 and later, this opens the system screen where the user can allow this package
        // to install apps, if that is not already allowed. It uses request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))),
                        1);
            }
        }

        // Verificar e solicitar permissões (incluindo BLUETOOTH_SCAN e CONNECT)
        checkAndRequestPermissions();
        // Must run before the listeners below, because they dereference the button fields.
        CarregarComponentesTela();
        // Created once and shown or dismissed by every print task, so only one task's progress is
        // visible at a time.
        barraProgresso = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        barraProgresso.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        barraProgresso.setTitleText("Processando...");
        barraProgresso.setCancelable(false);
        btnConsultarCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only seller code blocks navigation. Otherwise settings are
                // committed first so ListaPedido can read them, and this screen finishes.
                if (edtCodigoVendedor.getText().toString().trim().length() > 0) {
                    SalvarConfig();
                    Intent it = new Intent(PrincipalActivity.this, ListaPedido.class);
                    startActivity(it);
                    finish();
                } else {
                    MensagemUtil.addMsg(PrincipalActivity.this, "Codigo do vendedor nao inserido, verifique!");
                }
            }
        });

        btnImprimirDados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SalvarConfig();
                // The connection is made once and kept in mPrinter, and later clicks reuse it even
                // if another printer has since been picked in the spinner. The placeholder entry
                // has an empty MAC, which getRemoteDevice rejects, so it is refused with a message.
                if (mPrinter == null) {
                    if (!impressoraEscolhida())
                        return;
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                            .getRemoteDevice(impressoraSelecionada.getMac());
                    BluetoothPrinter bluetoothPrinter = new BluetoothPrinter(device);
                    bluetoothPrinter.connectPrinter(new BluetoothPrinter.PrinterConnectListener() {
                        @Override
                        public void onConnected() {
                            try {
                                // A printer whose name contains "DPP" gets a Datecs Printer. It
                                // goes through the protocol's printer channel when the protocol is
                                // enabled, and through the raw socket streams otherwise. Other
                                // printers are used through BluetoothPrinter directly.
                                if (impressoraSelecionada.getNome().contains("DPP")) {
                                    ProtocolAdapter protocolAdapter = new ProtocolAdapter(bluetoothPrinter.getSocket().getInputStream(),
                                            bluetoothPrinter.getSocket().getOutputStream());
                                    if (protocolAdapter.isProtocolEnabled()) {
                                        ProtocolAdapter.Channel channel = protocolAdapter.getChannel(ProtocolAdapter.CHANNEL_PRINTER);
                                        bluetoothPrinter.setDatecPrinter(new Printer(channel.getInputStream(), channel.getOutputStream()));
                                    } else {
                                        bluetoothPrinter.setDatecPrinter(new Printer(protocolAdapter.getRawInputStream(), protocolAdapter.getRawOutputStream()));
                                    }
                                }
                                // mPrinter is assigned only after the adapter setup succeeds, so a
                                // failed setup leaves it null and the next click tries to connect
                                // again.
                                mPrinter = bluetoothPrinter;
                                new ImprimirUmovme().execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Closes the half-set-up connection, because it was never stored
                                // in mPrinter and onDestroy would not close it.
                                bluetoothPrinter.finish();
                                MensagemUtil.addMsg(PrincipalActivity.this, "Erro ao imprimir " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    new ImprimirUmovme().execute();
                }
            }
        });
        // Follows the same connect-once pattern as the data button, then prints the boletos from
        // pedido.getBoleto().
        btnImprimirBoleto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SalvarConfig();
                if (mPrinter == null) {
                    if (!impressoraEscolhida())
                        return;
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                            .getRemoteDevice(impressoraSelecionada.getMac());
                    BluetoothPrinter bluetoothPrinter = new BluetoothPrinter(device);
                    bluetoothPrinter.connectPrinter(new BluetoothPrinter.PrinterConnectListener() {
                        @Override
                        public void onConnected() {
                            try {
                                if (impressoraSelecionada.getNome().contains("DPP")) {
                                    ProtocolAdapter protocolAdapter = new ProtocolAdapter(bluetoothPrinter.getSocket().getInputStream(),
                                            bluetoothPrinter.getSocket().getOutputStream());
                                    if (protocolAdapter.isProtocolEnabled()) {
                                        ProtocolAdapter.Channel channel = protocolAdapter.getChannel(ProtocolAdapter.CHANNEL_PRINTER);
                                        bluetoothPrinter.setDatecPrinter(new Printer(channel.getInputStream(), channel.getOutputStream()));
                                    } else {
                                        bluetoothPrinter.setDatecPrinter(new Printer(protocolAdapter.getRawInputStream(), protocolAdapter.getRawOutputStream()));
                                    }
                                }
                                mPrinter = bluetoothPrinter;
                                new ImprimirListaBoleto().execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                                bluetoothPrinter.finish();
                                MensagemUtil.addMsg(PrincipalActivity.this, "Erro ao imprimir " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    new ImprimirListaBoleto().execute();
                }
            }
        });
        // The test button is hidden, and the query button is shown by default. The query button is
        // hidden again below when raw bytes are shared.
        btnImprimirTeste.setVisibility(View.GONE);
        btnConsultarCliente.setVisibility(View.VISIBLE);
        btnImprimirTeste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Thread th1 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                th1.start();
            }
        });
        // Same connection setup as the other buttons, except that it catches any Exception rather
        // than only IOException before printing the NF-e from pedido.getNfe().
        btnImprimirNFe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SalvarConfig();
                if (mPrinter == null) {
                    if (!impressoraEscolhida())
                        return;
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                            .getRemoteDevice(impressoraSelecionada.getMac());
                    BluetoothPrinter bluetoothPrinter = new BluetoothPrinter(device);
                    bluetoothPrinter.connectPrinter(new BluetoothPrinter.PrinterConnectListener() {
                        @Override
                        public void onConnected() {
                            try {
                                if (impressoraSelecionada.getNome().contains("DPP")) {
                                    ProtocolAdapter protocolAdapter = new ProtocolAdapter(bluetoothPrinter.getSocket().getInputStream(),
                                            bluetoothPrinter.getSocket().getOutputStream());
                                    if (protocolAdapter.isProtocolEnabled()) {
                                        ProtocolAdapter.Channel channel = protocolAdapter.getChannel(ProtocolAdapter.CHANNEL_PRINTER);
                                        bluetoothPrinter.setDatecPrinter(new Printer(channel.getInputStream(), channel.getOutputStream()));
                                    } else {
                                        bluetoothPrinter.setDatecPrinter(new Printer(protocolAdapter.getRawInputStream(), protocolAdapter.getRawOutputStream()));
                                    }
                                }
                                mPrinter = bluetoothPrinter;
                                new ImprimirNFe().execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                                bluetoothPrinter.finish();
                                MensagemUtil.addMsg(PrincipalActivity.this, "Erro ao imprimir " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    new ImprimirNFe().execute();
                }
            }
        });
        // Same connection pattern, but unlike the other print buttons it does not call
        // SalvarConfig before printing the MDF-e.
        btnImprimirMDFe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPrinter == null) {
                    if (!impressoraEscolhida())
                        return;
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                            .getRemoteDevice(impressoraSelecionada.getMac());
                    BluetoothPrinter bluetoothPrinter = new BluetoothPrinter(device);
                    bluetoothPrinter.connectPrinter(new BluetoothPrinter.PrinterConnectListener() {
                        @Override
                        public void onConnected() {
                            try {
                                if (impressoraSelecionada.getNome().contains("DPP")) {
                                    ProtocolAdapter protocolAdapter = new ProtocolAdapter(bluetoothPrinter.getSocket().getInputStream(),
                                            bluetoothPrinter.getSocket().getOutputStream());
                                    if (protocolAdapter.isProtocolEnabled()) {
                                        ProtocolAdapter.Channel channel = protocolAdapter.getChannel(ProtocolAdapter.CHANNEL_PRINTER);
                                        bluetoothPrinter.setDatecPrinter(new Printer(channel.getInputStream(), channel.getOutputStream()));
                                    } else {
                                        bluetoothPrinter.setDatecPrinter(new Printer(protocolAdapter.getRawInputStream(), protocolAdapter.getRawOutputStream()));
                                    }
                                }
                                mPrinter = bluetoothPrinter;
                                new ImprimiMDFe().execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                                bluetoothPrinter.finish();
                                MensagemUtil.addMsg(PrincipalActivity.this, "Erro ao imprimir " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    new ImprimiMDFe().execute();
                }
            }
        });
        // Reads the same "config" file as prefs. The printer is stored as Gson JSON of Impressoras
        // and is decoded back into impressoraSelecionada here.
        SharedPreferences data = getSharedPreferences("config", Context.MODE_PRIVATE);
        Gson gson = new Gson();

        if (data.getString("impressora", "") != "")
            impressoraSelecionada = gson.fromJson(data.getString("impressora", ""), Impressoras.class);

        edtCodigoVendedor.setText(data.getString("vendedor", ""));
        swtConsultaPorCliente.setChecked(data.getBoolean("consultaPorCliente", false));
        // Restores the environment by its text, case-insensitively. If nothing is saved, the
        // target is "Nenhum".
        setSpinText(spinnerAmbiente, data.getString("ambiente", "Nenhum"));

        listarImpressoras();
        // A Pedido extra takes precedence over shared content. Each print button is shown only
        // when the matching document string in the Pedido is non-empty.
        if (getIntent().getExtras() != null) {
            pedido = (Pedido) getIntent().getSerializableExtra("pedido");
            if (pedido != null) {
                if (pedido.getDescricao() == null)
                    lblCliente.setText(pedido.getClienteCodigo() + " " + pedido.getClienteNome());
                else
                    lblCliente.setText(pedido.getDescricao());
                if (pedido.getBoleto().length() > 0)
                    btnImprimirBoleto.setVisibility(View.VISIBLE);
                if (pedido.getNfe().length() > 0)
                    btnImprimirNFe.setVisibility(View.VISIBLE);
                if (pedido.getMdfe().length() > 0)
                    btnImprimirMDFe.setVisibility(View.VISIBLE);
                if (pedido.getActivityHistoryHierarchical() != null && pedido.getActivityHistoryHierarchical().length() > 0) {
                    btnImprimirDados.setVisibility(View.VISIBLE);
                }
            } else {
                // Shared content is checked in this order: a byte array in EXTRA_TEXT (possibly
                // gzip), then a string in EXTRA_TEXT, then EXTRA_STREAM as text. Only the first
                // one present is used.
                if (getIntent().getExtras().getByteArray(Intent.EXTRA_TEXT) != null) {
                    btnConsultarCliente.setVisibility(View.GONE);
                    swtConsultaPorCliente.setVisibility(View.GONE);
                    try {
                        // If decompress throws, arquivoEntrada stays empty, the type is not
                        // detected and the app does not close after printing.
                        arquivoEntrada = decompress(getIntent().getExtras().getByteArray(Intent.EXTRA_TEXT));
                        buscarTipoArquivo();
                        fecharAPPAposImprimir = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (getIntent().getExtras().getString(Intent.EXTRA_TEXT) != null) {
                    arquivoEntrada = getIntent().getExtras().getString(Intent.EXTRA_TEXT);
                    buscarTipoArquivo();
                    fecharAPPAposImprimir = true;
                } else if (getIntent().getExtras().get(Intent.EXTRA_STREAM) != null) {
                    // For a stream, only the extra's toString() is stored, for example a content
                    // URI, and not the file contents. buscarTipoArquivo then classifies that text.
                    arquivoEntrada = getIntent().getExtras().get(Intent.EXTRA_STREAM).toString();
                    buscarTipoArquivo();
                    fecharAPPAposImprimir = true;
                }
            }
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    /**
     * Returns an empty array below API 31, so checkAndRequestPermissions requests nothing on older
     * versions.
     */
    private String[] getPermissionsToRequest() {
        List<String> permissions = new ArrayList<>();
        // Permissões necessárias para Android 12+ (API 31+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(android.Manifest.permission.BLUETOOTH_SCAN);
            permissions.add(android.Manifest.permission.BLUETOOTH_CONNECT);
        }
        return permissions.toArray(new String[0]);
    }

    /**
     * Asks only for the permissions not yet granted, and does not prompt at all when the list is
     * empty. Printer listing in onCreate continues without waiting for the answer.
     */
    private void checkAndRequestPermissions() {
        String[] permissions = getPermissionsToRequest();
        List<String> permissionsNotGranted = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNotGranted.add(permission);
            }
        }
        if (!permissionsNotGranted.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNotGranted.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Favor Revisar as permiss\u00f5es do APP", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }

    /**
     * Uses commit, which writes synchronously, so the values are on disk before ListaPedido starts
     * or before printing begins.
     */
    private void SalvarConfig() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("vendedor", edtCodigoVendedor.getText().toString().trim());
        edit.putBoolean("consultaPorCliente", swtConsultaPorCliente.isChecked());
        edit.putString("ambiente", spinnerAmbiente.getSelectedItem().toString());
        edit.commit();
    }

    /**
     * Draws one text item on a page of the zpSDK_2 driver, prints it and waits for the printer
     * status. A non-zero status shows the driver's ErrorMessage. The page and the connection are
     * released at the end in both cases.
     */
    public void PrintTest() {
        if (!zpSDK_2.zp_page_create(20.0d, 20.0d)) {
            Toast.makeText(this, "Erro ao zp_page_create!", Toast.LENGTH_SHORT).show();
            return;
        }

        zpSDK_2.TextPosWinStyle = false;
        zpSDK_2.zp_draw_text_ex(2.0d, 7.0d, "\u9752\u9e1f\u7269\u6d41", "\u9ed1\u4f53", FONT_TITLE, 0, false, false, false);
        zpSDK_2.zp_page_print(false);
        zpSDK_2.zp_printer_status_detect();
        zpSDK_2.zp_goto_mark_label(150);
        if (zpSDK_2.zp_printer_status_get(8000) != 0) {
            Toast.makeText(this, "Erro ao " + zpSDK_2.ErrorMessage, Toast.LENGTH_SHORT).show();
        }
        zpSDK_2.zp_page_free();
        zpSDK_2.zp_close();
    }


    private void CarregarComponentesTela() {
        lblCliente = findViewById(R.id.lblCliente);
        btnConsultarCliente = findViewById(R.id.btnConsultarCliente);
        btnImprimirTeste = findViewById(R.id.btnImprimirTeste);
        btnImprimirDados = findViewById(R.id.btnImprimirDados);
        btnImprimirNFe = findViewById(R.id.btnImprimirNFe);
        btnImprimirBoleto = findViewById(R.id.btnImprimirBoleto);
        btnImprimirBoletoPDF = findViewById(R.id.btnImprimirBoletoPDF);
        spinnerImpressora = findViewById(R.id.spinnerImpressora);
        edtCodigoVendedor = findViewById(R.id.edtCodigoVendedor);
        swtConsultaPorCliente = findViewById(R.id.swtConsultaPorCliente);
        btnAtualizarApp = findViewById(R.id.btnAtualizarApp);
        spinnerAmbiente = findViewById(R.id.spinnerAmbiente);
        btnImprimirMDFe = findViewById(R.id.btnImprimirMDFe);
    }

    /**
     * Compares every item's text with the target in upper case. When several items match, the last
     * one stays selected. When none matches, the current selection is kept: for example, "nenhum"
     * matches an item "Nenhum".
     */
    private void setSpinText(Spinner spin, String text) {
        for (int i = 0; i < spin.getAdapter().getCount(); i++) {
            if (spin.getAdapter().getItem(i).toString().toUpperCase().equals(text.toUpperCase())) {
                spin.setSelection(i);
            }
        }
    }

    private String carregarArquivo(String nomearquivo) {
        File input;
        StringBuilder text = new StringBuilder();

        try {
            nomearquivo = nomearquivo.replace("file://", "");
            input = new File(nomearquivo.substring(0, nomearquivo.lastIndexOf("/")),
                    nomearquivo.substring(nomearquivo.lastIndexOf("/") + 1, nomearquivo.length()));
            BufferedReader br = new BufferedReader(new FileReader(input));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }
        } catch (Exception e) {
            Log.e("Erro : ", String.valueOf(e.getMessage()));
        }
        return text.toString();
    }


    /**
     * The first matching marker wins, so a text containing both "activityHistoryItems" and
     * "listaBoletos" counts as collected data. Anything that matches nothing is plain text.
     */
    private void buscarTipoArquivo() {
        // Overwrites arquivoEntrada itself, so the printers also receive the accent-free text. The
        // markers below are ASCII and still match.
        arquivoEntrada = removerAcentos(arquivoEntrada);


        if (arquivoEntrada.contains("activityHistoryItems") ||
                arquivoEntrada.contains("com.trevisan.umovandroid.provider")) {
            tipoArquivo = tipoDadosColetados;
            btnImprimirDados.setVisibility(View.VISIBLE);
        } else if (arquivoEntrada.contains("www.portalfiscal.inf.br")) {
            tipoArquivo = tipoNFe;

        } else if (arquivoEntrada.contains("listaBoletos") ||
                arquivoEntrada.contains("&lt;boleto&gt;")) {
            tipoArquivo = tipoBoleto;
        } else if (arquivoEntrada.contains("listaPdf")) {
            tipoArquivo = tipoPdf;
        } else {
            tipoArquivo = tipoTexto;
        }

    }

    /**
     * Returns "" for null or empty input before isCompressed reads two bytes. Gzip data is read
     * line by line, so its line breaks are dropped, while uncompressed bytes are decoded as UTF-8
     * with their line breaks kept.
     */
    public static String decompress(byte[] contentBytes) throws IOException {
        StringBuilder out = new StringBuilder();
        if (contentBytes == null || contentBytes.length == 0) {
            return "";
        }
        if (isCompressed(contentBytes)) {
            GZIPInputStream is = new GZIPInputStream(new ByteArrayInputStream(
                    contentBytes));

            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));

            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                out.append(line);
            }
        } else
            out.append(new String(contentBytes, "UTF-8"));

        return out.toString();
    }

    /**
     * Checks the two gzip magic bytes. GZIP_MAGIC is 0x8b1f, so the first byte must be 0x1f and
     * the second must be (byte) 0x8b, which is -119.
     */
    public static boolean isCompressed(byte[] compressed) {
        return (compressed[0] == (byte) (GZIPInputStream.GZIP_MAGIC)) && (compressed[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8));
    }


    /**
     * Opens the printer by MAC through zpSDK_2 and runs PrintTest on the background thread. Only
     * exceptions from opening the printer are reported to the user, while those inside PrintTest
     * are just printed to the log.
     */
    private class ImprimirEtiquetaBT extends AsyncTask<Void, Void, String> {
        String mensagem = "";

        @Override
        protected void onPreExecute() {
            barraProgresso.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                AlterarMensagemProgresso("Conectando com a impressora...");

                if (zpSDK_2.OpenPrinter(impressoraSelecionada.getMac())) {
                    try {
                        PrintTest();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                mensagem = "Erro ao imprimir Dados" + e.getMessage();
                e.printStackTrace();
            }
            return mensagem;
        }

        @Override
        protected void onPostExecute(String mensagem) {
            barraProgresso.dismiss();
            MensagemUtil.addMsg(PrincipalActivity.this, mensagem);
        }

    }


    private class ImprimirUmovme extends AsyncTask<Void, Void, String> {
        String mensagem = "";

        @Override
        protected void onPreExecute() {
            barraProgresso.show();
        }

        /**
         * Assumes mPrinter is already connected. The success message is set first and is replaced
         * when imprimir returns false or an exception is thrown.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                ImprimirDadosColetados imprimir = new ImprimirDadosColetados();
                AlterarMensagemProgresso("Conectando com a impressora...");
                mensagem = "Dados imprimidos com sucesso!";

                // When the selected environment contains "TORRENSE" in any case, a header image
                // and two blank lines are printed first, and the same flag is passed to the data
                // printer.
                if (spinnerAmbiente.getSelectedItem().toString().toUpperCase().contains("TORRENSE")) {
                    Bitmap imagemCabecalho = BitmapFactory.decodeResource(getResources(),
                            R.drawable.torrense_new);
                    mPrinter.imprimirImagem(imagemCabecalho);
                    mPrinter.printText("\n\n");
                }
                if (arquivoEntrada.length() > 0) {

                    // Shared content takes priority. With no shared content, the Pedido's activity
                    // history is printed instead.
                    if (!imprimir.imprimir(arquivoEntrada, mPrinter, PrincipalActivity.this, spinnerAmbiente.getSelectedItem().toString().toUpperCase().contains("TORRENSE"))) {
                        mensagem = "N\u00e3o foi possivel conectar com a impressora, verifique!";
                    }
                } else {
                    if (!imprimir.imprimir(pedido.getActivityHistoryHierarchical(), mPrinter, PrincipalActivity.this, spinnerAmbiente.getSelectedItem().toString().toUpperCase().contains("TORRENSE"))) {
                        mensagem = "N\u00e3o foi possivel conectar com a impressora, verifique!";
                    }
                }
            } catch (Exception e) {
                mensagem = "Erro ao imprimir Dados" + e.getMessage();
                e.printStackTrace();
            }
            return mensagem;
        }

        @Override
        protected void onPostExecute(String mensagem) {
            barraProgresso.dismiss();
            MensagemUtil.addMsg(PrincipalActivity.this, mensagem);
            // Closes the screen after a print started from shared content, so control returns to
            // the app that shared it.
            if (fecharAPPAposImprimir)
                finish();
        }

    }

    /**
     * NFD splits accented letters into a base letter and a combining mark, and the regex then
     * deletes every non-ASCII character. For example, "São" becomes "Sao". Characters with no
     * ASCII base are removed entirely.
     */
    private static String removerAcentos(final String palavra) {
        final String palavraSemAcento = Normalizer.normalize(palavra, Normalizer.Form.NFD);
        final String regex = "[^\\p{ASCII}]";
        return palavraSemAcento.replaceAll(regex, "");
    }

    /**
     * False, with a message, while no printer or the placeholder is selected.
     */
    private boolean impressoraEscolhida() {
        if (impressoraSelecionada != null && !impressoraSelecionada.getMac().isEmpty())
            return true;
        MensagemUtil.addMsg(this, "Impressora nao selecionada, verifique!");
        return false;
    }

    /**
     * Background tasks cannot touch views, so the title change is posted to the UI thread and may
     * appear slightly later.
     */
    public void AlterarMensagemProgresso(final String mensagem) {
        runOnUiThread(new Runnable() {
            public void run() {
                barraProgresso.setTitleText(mensagem);
            }
        });

    }

    private class ImprimirNFe extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            barraProgresso.show();
        }

        /**
         * The NF-e XML is converted by org.json into a JSONObject, then mapped by Gson onto
         * NotaFiscal. The raw XML is also passed on to the printer class. Any exception becomes
         * the returned message.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                AlterarMensagemProgresso("Convertendo Para JSON...");
                JSONObject xmlJSONObj = XML.toJSONObject(pedido.getNfe());

                Gson gson = new Gson();

                AlterarMensagemProgresso("Convertendo Para NFe...");

                NotaFiscal notaFiscal = gson.fromJson(xmlJSONObj.toString(), NotaFiscal.class);
                ImprimirNotaFiscal imprimir = new ImprimirNotaFiscal();
                AlterarMensagemProgresso("Imprimindo...");
                if (imprimir.imprimirNotaFiscal(notaFiscal, pedido.getNfe(), mPrinter, spinnerAmbiente.getSelectedItem().toString().toUpperCase().contains("TORRENSE"))) {
                    return "Nota Fiscal imprimidos com sucesso!";
                } else {
                    return "N\u00e3o foi possivel conectar com a impressora, verifique!";
                }

            } catch (Exception e) {
                String mensagem = "Erro ao imprimir " + e.getMessage();
                Log.e("exception", String.valueOf(e.getMessage()));
                e.printStackTrace();
                return mensagem;
            }

        }

        @Override
        protected void onPostExecute(String mensagem) {
            barraProgresso.dismiss();
            MensagemUtil.addMsg(PrincipalActivity.this, mensagem);
        }

    }

    private class ImprimiMDFe extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            barraProgresso.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                AlterarMensagemProgresso("Convertendo Para JSON...");
                JSONObject xmlJSONObj = XML.toJSONObject(pedido.getMdfe());

                // The two adapters take over whenever Gson reads a field of type List<InfNFe> or
                // List<infCTe>. This matters because org.json's XML conversion yields an object,
                // not an array, when an element occurs only once.
                Gson gson = new GsonBuilder().registerTypeAdapter(new
                        TypeToken<List<InfNFe>>() {
                        }.getType(), new
                        InfNFeDeserializer()).registerTypeAdapter(new
                        TypeToken<List<infCTe>>() {
                        }.getType(), new InfCTeDeseralizer()).create();

                AlterarMensagemProgresso("Convertendo Para MDFe...");

                MDFe mdFe = gson.fromJson(xmlJSONObj.toString(), MDFe.class);
                ImprimirMDFe imprimir = new ImprimirMDFe();
                AlterarMensagemProgresso("Imprimindo...");
                // Unlike the NF-e path, no environment flag is passed to the MDF-e printer.
                if (imprimir.imprimirMDFe(mdFe, pedido.getMdfe(), mPrinter)) {
                    return "MDFe imprimidos com sucesso!";
                } else {
                    return "N\u00e3o foi possivel conectar com a impressora, verifique!";
                }

            } catch (Exception e) {
                String mensagem = "Erro ao imprimir " + e.getMessage();
                Log.e("exception", String.valueOf(e.getMessage()));
                e.printStackTrace();
                return mensagem;
            }

        }

        @Override
        protected void onPostExecute(String mensagem) {
            barraProgresso.dismiss();
            MensagemUtil.addMsg(PrincipalActivity.this, mensagem);
        }

    }

    private class ImprimirListaBoleto extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            barraProgresso.show();
        }

        /**
         * pedido.getBoleto() is parsed as JSON directly, without XML conversion. Boletos print in
         * list order, and an exception stops at that boleto, leaving the earlier ones already
         * printed.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                AlterarMensagemProgresso("Convertendo Para Boleto...");
                Gson gson = new Gson();
                ListaBoletos listaBoletos = gson.fromJson(pedido.getBoleto(), ListaBoletos.class);
                ImprimirBoleto imprimir = new ImprimirBoleto();
                AlterarMensagemProgresso("Imprimindo...");
                for (int i = 0; i < listaBoletos.getListaBoletos().size(); i++) {
                    imprimir.Imprimir(PrincipalActivity.this, listaBoletos.getListaBoletos().get(i), mPrinter);
                }
                return "Boletos imprimidos com sucesso!";
            } catch (Exception e) {
                return "Erro ao imprimir Boleto" + e.getMessage();
            }

        }

        @Override
        protected void onPostExecute(String mensagem) {
            barraProgresso.dismiss();
            MensagemUtil.addMsg(PrincipalActivity.this, mensagem);
        }

    }

    /**
     * getContentHeight caches the first non-zero scroll range. While the range is 0, it is
     * recomputed on each call. Once cached, the value never changes, even if the content grows.
     */
    public class CustomWebView extends WebView {

        int ContentHeight = 0;

        public CustomWebView(Context context) {
            super(context);
        }

        @Override
        public int getContentHeight() {

            if (ContentHeight == 0) {
                ContentHeight = computeVerticalScrollRange();
            }
            return ContentHeight;
        }
    }

    /**
     * Builds the spinner list with a placeholder at id 0 that has an empty MAC, followed by paired
     * devices with ids 1 to n. The restore below passes getId() to setSelection, which works
     * because each id equals the item's spinner position.
     */
    public void listarImpressoras() {
        List<Impressoras> list = new ArrayList<>();

        // Without a Bluetooth adapter, no list and no listener are set, so impressoraSelecionada
        // keeps any value restored from preferences.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // BluetoothAdapter inicializado com sucesso.
            @SuppressLint("MissingPermission")
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            Impressoras item = new Impressoras();
            item.setId(0);
            item.setNome("NAO SELECIONADO");
            item.setMac("");
            list.add(item);

            int i = 1;
            for (BluetoothDevice bt : pairedDevices) {
                item = new Impressoras();
                item.setId(i);
                item.setNome(bt.getName());
                item.setMac(bt.getAddress());
                i++;
                list.add(item);
            }
            Impressoras[] listaImp = new Impressoras[list.size()];
            for (int j = 0; j < list.size(); j++) {
                listaImp[j] = list.get(j);
            }
            spinAdapter = new SpinAdapter(this,
                    R.layout.my_spinner, listaImp);
            spinnerImpressora.setAdapter(spinAdapter);
            // The saved printer is restored by its MAC, so a change in the paired devices does not
            // select a different printer.
            if (impressoraSelecionada != null)
                for (Impressoras impressora : listaImp)
                    if (impressora.getMac().equals(impressoraSelecionada.getMac()))
                        spinnerImpressora.setSelection(impressora.getId());
            // Every selection, including the placeholder, is saved at once as JSON. Picking a new
            // printer does not replace an open mPrinter connection.
            spinnerImpressora.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    impressoraSelecionada = spinAdapter.getItem(i);
                    SharedPreferences.Editor edit = prefs.edit();
                    Gson gson = new Gson();
                    edit.putString("impressora", gson.toJson(impressoraSelecionada));
                    edit.commit();
                }


                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        if (mPrinter != null)
            mPrinter.finish();
        super.onDestroy();
    }

}
