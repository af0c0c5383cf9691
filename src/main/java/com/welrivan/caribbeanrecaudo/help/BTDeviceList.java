/*
 * Lists Bluetooth devices and lets the user pick one as the printer, then either pairs with it or
 * opens an RFCOMM socket that other code reads through getSocket. onCreate clears any previous
 * state and asks the system to enable Bluetooth. onActivityResult then lists bonded devices and
 * starts discovery, and the registered receiver appends each newly found device. The device list,
 * the adapters, the Bluetooth adapter and the socket are static, so they outlive the activity and
 * are shared by every instance. A click stores the chosen name and MAC address in default shared
 * preferences before pairing or connecting, and the activity then finishes.
 */
package com.welrivan.caribbeanrecaudo.help;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivan.caribbeanrecaudo.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BTDeviceList extends ListActivity {

    /**
     * Static state shared across instances. btDevices holds the BluetoothDevice objects and
     * mArrayAdapter holds the displayed rows; both are filled in the same order, so one list
     * position indexes both. flushData resets them.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    private static ArrayAdapter<BluetoothDevice> btDevices;
    private static AdapterDevicesBluetooth mArrayAdapter;
    /**
     * Devices whose name contains this text get the printer icon in the list.
     */
    private final String DEFAULT_PRINTER_NAME = "BlueTooth Printer";
    public static final int REQUEST_CONNECT_BT = 0x2300;
    private static final int REQUEST_ENABLE_BT=0x1000;
    private static final UUID SPP_UUID = UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");
    /**
     * Holds the socket opened by the last list click. It remains after the activity finishes and
     * is read through getSocket, and flushData closes it on the next start or refresh.
     */
    private static BluetoothSocket mbtSocket = null;

    /**
     * Set from the es_configurar extra. When true, a click only saves the device and pairs with
     * it, without connecting.
     */
    private boolean esConfigurar = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_devices);

        initViews();
        setTitle("Dispositivos Bluetooh");
        if (getIntent().getExtras() != null) {
            esConfigurar = getIntent().getExtras().getBoolean("es_configurar", false);
        }

        try {
            // A non-zero code means there is no Bluetooth adapter (-1) or the enable request could
            // not be started (-2), and the activity returns RESULT_CANCELED.
            int res  = initDevicesList();

            if (res != 0) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

        }catch (Exception ex){
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Register the BroadcastReceiver, IntentFilter to receive a broadcast when a device is found
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mBTReceiver, filter);
    }

    private void initViews()
    {
        TextView tvInfoBluetooth = (TextView)findViewById(R.id.tvInfoBluetooth);

        SharedPreferences spf= PreferenceManager.getDefaultSharedPreferences(this);

        // PRINTER is the name saved by onListItemClick; an empty value means no printer has been
        // chosen yet.
        String impresoraNombre=spf.getString("PRINTER", "");

        if (impresoraNombre.equalsIgnoreCase("")){
            tvInfoBluetooth.setText("Seleccione un dispositivo");
        }else{
            tvInfoBluetooth.setText("Conectado: "+impresoraNombre);
        }

    }

    /**
     * Returns the static socket, which is null before any click has created one and again after
     * flushData.
     */
    public static BluetoothSocket getSocket()
    {
        return mbtSocket;
    }

    /**
     * Closes the socket, stops discovery and drops both device lists, so initDevicesList starts
     * from an empty state. Any Throwable, including one from the finalize call, is ignored.
     */
    private void flushData(){
        try {
            if(mbtSocket!=null) {
                mbtSocket.close();
                mbtSocket = null;
            }

            if(mBluetoothAdapter!=null)
                mBluetoothAdapter.cancelDiscovery();

            if(btDevices!=null) {
                btDevices.clear();
                btDevices = null;
            }
            if(mArrayAdapter!=null) {
                mArrayAdapter.clear();
                mArrayAdapter.notifyDataSetChanged();
                mArrayAdapter.notifyDataSetInvalidated();
                mArrayAdapter = null;
            }
            finalize();

        }catch (Throwable th){
        }
    }

    private int initDevicesList() {

        // Runs on every start and every Refresh, so a previously opened printer socket is closed
        // here.
        flushData();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if ( mBluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "Bluetooth no soportado!", Toast.LENGTH_LONG).show();
            return -1;
        }

        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        // The list adapter is attached before any device is known; rows appear as onActivityResult
        // and the receiver add them.
        mArrayAdapter = new AdapterDevicesBluetooth(this, R.layout.item_bluetooth);
        this.setListAdapter(mArrayAdapter);
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        try {
            // The enable request is sent even when Bluetooth is already on, because its result in
            // onActivityResult is what triggers listing bonded devices and starting discovery.
            this.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } catch (Exception e) {
            return -2;
        }
        Toast.makeText(getApplicationContext(), "Obteniendo todos los dispositivos", Toast.LENGTH_SHORT).show();
        // Zero lets onCreate continue and register the discovery receiver.
        return 0;
    }

    // Create a BroadcastReceiver for ACTION_FOUND
    private final BroadcastReceiver mBTReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
                // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Add the name and address to the adapter
                try {
                    // A broadcast may arrive before onActivityResult has created the list, so the
                    // list is created here as well.
                    if (btDevices == null) {
                        btDevices = new ArrayAdapter<BluetoothDevice>(BTDeviceList.this, R.layout.item_bluetooth);
                    }
                    // Deduplicating here keeps btDevices and mArrayAdapter index-aligned;
                    // onListItemClick uses the list position as an index into btDevices.
                    if (btDevices.getPosition(device) < 0) {
                        btDevices.add(device);
                        mArrayAdapter.add(new DevicesBluetooth(device.getName(),device.getAddress()));
                    }
                } catch (Exception ex) {
                }
            }
        }
    };


    @Override
    public void onDestroy() {
        // onCreate finishes before registering when Bluetooth is missing or cannot be enabled.
        try {
            unregisterReceiver(mBTReceiver);
        } catch (IllegalArgumentException ex) {
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable request's result fills in paired devices; declining the request cancels
        // and finishes the activity.
        if(requestCode == REQUEST_ENABLE_BT){
            if (resultCode == Activity.RESULT_OK) {
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                try {
                    if (pairedDevices.size() > 0) {
                        if (btDevices == null) {
                            btDevices = new ArrayAdapter<BluetoothDevice>(BTDeviceList.this, R.layout.item_bluetooth);
                        }
                        // Bonded devices are added first and deduplicated with getPosition, so a
                        // bonded device that discovery later finds is not listed twice.
                        for (BluetoothDevice device : pairedDevices) {
                            if (btDevices.getPosition(device) < 0) {
                                btDevices.add(device);
                                mArrayAdapter.add(new DevicesBluetooth(device.getName(),device.getAddress()));
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        // Discovery starts after the result is handled, and each found device then arrives through
        // mBTReceiver. The adapter must already have been set by initDevicesList.
        mBluetoothAdapter.startDiscovery();
        return;
    }

    // Guarda la impresora elegida y, si no se esta configurando, se conecta a ella
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        SharedPreferences printPreference= PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        SharedPreferences.Editor editor=printPreference.edit();
        // The position indexes btDevices, which stays in step with the displayed rows. commit
        // writes synchronously, before the activity can finish.
        editor.putString("PRINTER", btDevices.getItem(position).getName());
        editor.putString("MAC_PRINTER", btDevices.getItem(position).getAddress());
        editor.commit();

        if (esConfigurar) {
            // Pairing is requested only when no bonded device has the same address. The activity
            // finishes without waiting for the bond to complete.
            if (!isPareidDevice(btDevices.getItem(position))) {
                pairDevice(btDevices.getItem(position));
            }

            setResult(RESULT_OK);
            finish();
            return;
        }

        if ( mBluetoothAdapter == null) {
            return;
        }
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        Toast.makeText(getApplicationContext(), "Conectando con "+ btDevices.getItem(position).getName()+","+ btDevices.getItem(position).getAddress(), Toast.LENGTH_SHORT).show();

        final int fPos = position;
        // Connecting blocks, so it runs on a separate thread, and the resulting socket is
        // published in the static field for getSocket.
        Thread mBlutoothConnectThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The first attempt uses the first service UUID that the device reports. A
                    // failure here is only logged, and the connect below is still attempted.
                    mbtSocket = btDevices.getItem(fPos).createRfcommSocketToServiceRecord(btDevices.getItem(fPos).getUuids()[0].getUuid());//creates secure outgoing connecetion with BT device using UUID
                } catch (Exception e) {
                    Log.e("", "Error al crear socket");
                }
                try {
                    mbtSocket.connect();
                    Log.e("", "Conectado");
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Log.e("", "trying fallback...");
                        BluetoothDevice device = btDevices.getItem(fPos);
                        // The fallback opens an RFCOMM socket directly on channel 1 through
                        // createRfcommSocket, which is looked up by reflection with a single int
                        // parameter.
                        mbtSocket =(BluetoothSocket) device.getClass().getMethod("createRfcommSocket", new Class[] {int.class}).invoke(device,1);
                        mbtSocket.connect();

                        Log.e("","Connected");
                    }catch (Exception e2) {
                        e2.printStackTrace();
                        // Only a failed fallback restarts discovery.
                        runOnUiThread(socketErrorRunnable);
                    }
                }


                // The activity finishes whether or not a connection was made. On failure,
                // socketErrorRunnable is queued before this call, so its toast and discovery
                // restart run first.
                runOnUiThread(new Runnable() {
                public void run() {
                        finish();
                }
               });
            }
        });
        mBlutoothConnectThread.start();
    }

    private Runnable socketErrorRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(),"Espere hasta que la conexion se realice", Toast.LENGTH_SHORT).show();
            // Uses the static adapter, so it relies on initDevicesList having set it.
            mBluetoothAdapter.startDiscovery();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 1 is the one handled in onOptionsItemSelected.
        menu.add(0, 1, 0, "Refresh Scanning");
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 1: // Refresh
                // Refresh repeats the full setup: state is flushed, a new adapter is attached and
                // the enable request is sent again, and its result relists bonded devices and
                // restarts discovery.
                initDevicesList();
                break;
        }
        return true;
    }

    /**
     * Compares by address, ignoring case, against the currently bonded devices; an empty bonded
     * set gives false.
     */
    private boolean isPareidDevice(BluetoothDevice device) {

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice pairedDevice : pairedDevices) {
                if (pairedDevice.getAddress().equalsIgnoreCase(device.getAddress())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * createBond is called by reflection and only starts bonding. Errors are logged and not
     * reported to the user.
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            Log.d("pairDevice()", "Start Pairing...");
            Method m = device.getClass().getMethod("createBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
            Log.d("pairDevice()", "Pairing finished.");
        } catch (Exception e) {
            Log.e("pairDevice()", e.getMessage());
        }
    }


    /**
     * Display model for one row: the device's name, which may be null, and its hardware address.
     */
    class DevicesBluetooth{
        private String nombre;
        private String direccion;

        public DevicesBluetooth(String nombreB, String direccionB)
        {
            this.nombre = nombreB;
            this.direccion = direccionB;
        }

        public String getNombre() {
            return nombre;
        }

        public String getDireccion() {
            return direccion;
        }
    };

    /**
     * Declared as ArrayAdapter<String> but keeps its own DevicesBluetooth list, and getCount and
     * getView read only that list. Rows must therefore be added through add(DevicesBluetooth),
     * which also refreshes the view.
     */
    class AdapterDevicesBluetooth extends ArrayAdapter<String>
    {
        private Context context;
        private int resource;
        private ArrayList<DevicesBluetooth> devices;

        public AdapterDevicesBluetooth(@NonNull Context context, int resource) {
            super(context, resource);

            this.context = context;
            this.resource = resource;
            devices = new ArrayList<>();
        }

        public void add(DevicesBluetooth tipo)
        {
            devices.add(tipo);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devices.size(); //returns total of items in the list
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            DevicesBluetooth _dev = devices.get(position);

            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(resource, parent, false);

            TextView tNombre = (TextView) v.findViewById(R.id.tvNombreBlueT);
            TextView tDirec = (TextView) v.findViewById(R.id.tvMacBlueT);
            ImageView ivIcono = (ImageView) v.findViewById(R.id.ivIconPrinter);

            // A null device name is shown as "Desconocido" and never gets the printer icon.
            String nombre = _dev.getNombre();

            tNombre.setText(nombre == null ? "Desconocido" : nombre);
            tDirec.setText(_dev.getDireccion());

            // For example, a device named "BlueTooth Printer 01" shows the icon; any other name
            // hides it with GONE, so it takes no space in the row.
            if(nombre!=null && nombre.contains(DEFAULT_PRINTER_NAME)){
                Log.e("TAGPRINTER","si tiene impresora");
                ivIcono.setVisibility(View.VISIBLE);
            }else{
                Log.e("TAGPRINTER","no tiene impresora");
                ivIcono.setVisibility(View.GONE);
            }

            return v;
        }

    }

}
