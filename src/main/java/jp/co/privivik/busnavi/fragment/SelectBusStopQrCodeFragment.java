/*
 * Runs a QR code scanner on the back camera, checks that a scanned code is a bus stop URL, looks
 * up the stop and offers actions for it in a bottom sheet. The camera starts only when two flags
 * both hold: active, set from outside through activateCamera and deactivateCamera, and
 * surfaceReady, set by the preview surface callbacks. Whichever becomes true second calls
 * requestCameraPermission, which starts the camera or asks for the permission first. The
 * detector's processor passes one code to validateQrCode and sets detected, which drops later
 * codes until a dialog clears it. The torch is switched through the Camera object read by
 * reflection from inside CameraSource.
 */
package jp.co.privivik.busnavi.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.co.privivik.busnavi.AppImpl;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.SelectBusStopActivity;
import jp.co.privivik.busnavi.db.BusStop;
import jp.co.privivik.busnavi.db.Hyochu;
import jp.co.privivik.busnavi.db.operator.BusstopOperator;
import jp.co.privivik.busnavi.db.operator.HyochuOperator;
import jp.co.privivik.busnavi.db.operator.PlaceOperator;
import jp.co.privivik.busnavi.db.pref.CachePrefs;
import jp.co.privivik.busnavi.util.DisplayUtil;
import jp.co.privivik.busnavi.util.ExAppUseUtil;
import jp.co.privivik.busnavi.util.LOG;
import jp.co.privivik.busnavi.util.LocationUtil;

public class SelectBusStopQrCodeFragment extends Fragment {

    /**
     * The host and path that a scanned URL must match exactly in validateQrCode.
     */
    static final String HOST = "transit.example";
    static final String PATH = "/busroute";
    static final String QUERY_CD = "cd";
    /**
     * Used with String.matches, which must cover the whole string, so the reluctant quantifier has
     * no effect and the rule is six or more digits only. For example "123456" and "1234567" pass,
     * while "12345" and "12a456" fail.
     */
    static final String QUERY_CD_PATTERN = "\\d{6,}?";
    /**
     * Passed with the first six digits of cd when looking up the bus stop.
     */
    static final String JIGYOSHA_CD = "0001";

    SurfaceView surfaceView;
    LinearLayout uiView;
    TextView cameraDeniedLabel;
    TextView cameraUnavailableLabel;
    View scanWindow;
    ToggleButton flashSwitch;
    TextView aboutQrCode;
    TextView cancelButton;

    private SurfaceHolder surfaceHolder;
    /**
     * Set only by the surface callbacks. requestCameraPermission and setting return early while it
     * is false.
     */
    private boolean surfaceReady = false;
    /**
     * Cleared whenever the camera is found to be missing, fails to start or is denied, so onResume
     * does not retry until activateCamera is called again.
     */
    private boolean active = false;
    /**
     * Set on the detection path and cleared by the dialogs that follow a scan, so only one code is
     * handled at a time.
     */
    private boolean detected = false;
    /**
     * Starts as off. startCamera applies it again, so a choice made while the camera is stopped
     * takes effect on the next start.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private BarcodeDetector detector;
    private Detector.Processor processor;
    private CameraSource cameraSource;
    /**
     * Built once on first need and reused, so repeated permission requests never stack a second
     * rationale dialog.
     */
    private AlertDialog permissionDialog;
    private AlertDialog settingDialog;
    /**
     * The hosting activity, cast in onViewCreated. Selections from the bottom sheet are reported
     * to it.
     */
    private SelectBusStopListFragment.OnSelectItemListener onSelectItemListener;

    AppImpl app;
    CachePrefs cachePrefs;
    HyochuOperator hyochuOperator;
    BusstopOperator busstopOperator;
    PlaceOperator placeOperator;

    public static SelectBusStopQrCodeFragment newInstance() {
        return new SelectBusStopQrCodeFragment();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All of these are shared instances used later when the scanned stop is looked up and
        // chosen.
        this.app = AppImpl.getInstance();
        this.cachePrefs = CachePrefs.getInstance(requireActivity().getApplicationContext());
        this.hyochuOperator = HyochuOperator.getInstance();
        this.busstopOperator = BusstopOperator.getInstance();
        this.placeOperator = PlaceOperator.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_busstop_qrcode, container, false);

        this.surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
        this.uiView = (LinearLayout) view.findViewById(R.id.uiView);
        this.cameraDeniedLabel = (TextView) view.findViewById(R.id.cameraDeniedLabel);
        this.cameraUnavailableLabel = (TextView) view.findViewById(R.id.cameraUnavailableLabel);
        this.scanWindow = view.findViewById(R.id.scanWindow);
        this.flashSwitch = (ToggleButton) view.findViewById(R.id.flashSwitch);
        this.aboutQrCode = (TextView) view.findViewById(R.id.aboutQrCode);
        this.cancelButton = (TextView) view.findViewById(R.id.cancelButton);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // If the hosting activity does not implement this interface, the cast fails here with a
        // ClassCastException.
        this.onSelectItemListener = (SelectBusStopListFragment.OnSelectItemListener) this.getActivity();

        this.detector = new BarcodeDetector.Builder(this.getContext())
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        // Frames from CameraSource are handed to this processor, which may run off the main
        // thread. For that reason both dialog methods post their UI work to the main looper.
        this.processor = new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Frames with no QR code arrive here too and are ignored without touching
                // detected.
                if (barcodes == null || barcodes.size() == 0) {
                    return;
                }
                if (detected) {
                    return;
                }
                // Set before validation so frames that arrive while the lookup or a dialog is
                // pending are dropped. Each dialog path clears it again.
                detected = true;

                // Only the first entry of the frame is used. keyAt(0) is needed because
                // SparseArray keys are detector ids, not positions.
                Barcode barcode = barcodes.get(barcodes.keyAt(0));
                validateQrCode(barcode.rawValue);
            }
        };

        this.surfaceHolder = this.surfaceView.getHolder();
        // Creating the surface may be the second of the two conditions, so it starts the
        // permission flow if the fragment is already active. Destroying it releases the camera.
        this.surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (active) {
                    requestCameraPermission();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                stopCamera();
            }
        });

        this.uiView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed at once so the square is sized on the first layout only. Because setting
                // new params triggers layout again, leaving it registered would repeat the work.
                uiView.removeOnLayoutChangeListener(this);

                int width = right - left;
                // The scan window is a square three quarters of the container width. For example,
                // a width of 1080 gives 810 by 810.
                int size = (int) (width * 0.75);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                scanWindow.setLayoutParams(params);
            }
        });

        this.flashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes the camera at once when it is running. Otherwise toggleTorch finds no
                // camera and the mode waits for startCamera.
                flashMode = isChecked ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
                toggleTorch();
            }
        });

        this.aboutQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view stays disabled until DisplayUtil.enableDelay turns it back on, which
                // stops a double tap from opening the link twice.
                v.setEnabled(false);
                ExAppUseUtil.openUrlIntent(getContext(),"https://transit.example/bus/busstop_qr.jpg");
                DisplayUtil.enableDelay(v);
            }
        });

        this.cancelButton.setOnClickListener(v -> {
            // The cached tab name picks the pager page: "map" gives page 1, while "name" and any
            // other value give page 0.
            String currentPosition = cachePrefs.getTabPosition2();
            int goalPosition = 0;
            switch (currentPosition) {
                case "map":
                    goalPosition = 1;
                    break;
                case "name":
                    goalPosition = 0;
                    break;
            }
            ((SelectBusStopActivity) this.getActivity()).getViewPager().setCurrentItem(goalPosition);
        });
    }

    public void onResume() {
        super.onResume();

        LOG.i("active:%s", this.active);
        LOG.i("surfaceReady:%s", this.surfaceReady);
        // Both flags are checked so that only a camera this fragment should be running is
        // restarted here, or stopped in onPause.
        if (this.active && this.surfaceReady) {
            this.requestCameraPermission();
        }
    }

    public void onPause() {
        super.onPause();

        LOG.i("active:%s", this.active);
        LOG.i("surfaceReady:%s", this.surfaceReady);
        if (this.active && this.surfaceReady) {
            this.stopCamera();
        }
    }

    /**
     * Called from outside when the scanner should run. If the surface is not ready yet,
     * requestCameraPermission returns and surfaceCreated resumes the flow later.
     */
    public void activateCamera() {
        LOG.i("active:%s", this.active);
        this.active = true;
        this.requestCameraPermission();
    }

    public void deactivateCamera() {
        LOG.i("active:%s", this.active);
        this.active = false;
        this.stopCamera();
    }

    /**
     * Does nothing when a CameraSource already exists, so a second call cannot open the camera
     * twice. It also does nothing before onViewCreated has set the holder, processor and detector.
     */
    public void startCamera() {
        LOG.i("cameraSource:%s", this.cameraSource);
        if (this.cameraSource != null) {
            return;
        }
        if (this.surfaceHolder == null) {
            return;
        }
        if (this.processor == null) {
            return;
        }
        if (this.detector == null) {
            return;
        }

        try {
            // The processor must be attached before the CameraSource is built so the first frames
            // already reach receiveDetections.
            this.detector.setProcessor(this.processor);

            this.cameraSource = new CameraSource.Builder(this.getContext(), this.detector)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setAutoFocusEnabled(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS))
                    .build();
            this.cameraSource.start(this.surfaceHolder);

            // Clears a denial message left by an earlier refusal now that the camera is running.
            this.cameraDeniedLabel.setVisibility(View.GONE);

            boolean hasFlash = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            this.flashSwitch.setEnabled(hasFlash);
            // Applies the stored flashMode, so a torch turned on before a stop comes back on after
            // a restart.
            if (this.flashSwitch.isEnabled()) {
                this.toggleTorch();
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure while building or starting the camera is treated as no usable camera:
            // the torch is disabled and the unavailable label is shown.
            this.active = false;
            this.flashSwitch.setEnabled(false);
            this.cameraUnavailableLabel.setVisibility(View.VISIBLE);
        }
    }

    public void stopCamera() {
        LOG.i("cameraSource:%s", this.cameraSource);
        if (this.cameraSource == null) {
            return;
        }

        // Stop, release and null, in that order. The null is what lets startCamera build a fresh
        // CameraSource next time.
        this.cameraSource.stop();
        this.cameraSource.release();
        this.cameraSource = null;
    }

    /**
     * Returns until the surface exists. Without a camera feature, it shows the unavailable label.
     * With permission granted, it starts the camera. If a rationale is due, it shows the reusable
     * explanation dialog, whose Next button makes the system request. Otherwise it requests the
     * permission directly. The result comes back through onRequestPermissionsResult.
     */
    public void requestCameraPermission() {
        LOG.i("surfaceReady:%s", this.surfaceReady);
        FragmentActivity activity = this.getActivity();
        if (!this.surfaceReady || activity == null) {
            return;
        }

        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            this.active = false;
            this.flashSwitch.setEnabled(false);
            this.cameraUnavailableLabel.setVisibility(View.VISIBLE);
            return;
        }

        String permission = Manifest.permission.CAMERA;
        int permissionResult = PermissionChecker.checkSelfPermission(activity, permission);
        boolean shouldExcuseRationale = shouldShowRequestPermissionRationale(permission);
        if (permissionResult == PermissionChecker.PERMISSION_GRANTED) {
            this.startCamera();
        } else if (shouldExcuseRationale) {
            if(permissionDialog == null) {
                permissionDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.Key_Alert_Title_Camera_Permission_Request)
                        .setMessage(R.string.Key_Alert_Message_Camera_Permission_Request)
                        .setPositiveButton(R.string.Key_ButtonTitle_Next, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Closing the rationale without choosing Next leaves the camera
                                // off and tells the user why.
                                flashSwitch.setEnabled(false);
                                cameraDeniedLabel.setVisibility(View.VISIBLE);
                            }
                        })
                        .create();
            }
            if(!permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        } else {
            this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    /**
     * Offers to open this app's system settings page, where a denied camera permission can be
     * granted again. The negative button only closes the dialog.
     */
    public void setting() {
        FragmentActivity activity = this.getActivity();
        if (!this.surfaceReady || activity == null) {
            return;
        }

        settingDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.Key_Alert_Setting_Title)
                .setMessage(R.string.Key_Alert_Setting_Message)
                .setPositiveButton(R.string.Key_Alert_Setting_PositiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.Key_Alert_Setting_NegativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Ignores requestCode and grantResults and checks the permission again, so the outcome depends
     * only on the current grant state.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Context context = this.getContext();
        if (context == null) {
            return;
        }

        int permissionResult = PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA);
        if (permissionResult == PermissionChecker.PERMISSION_GRANTED) {
            this.startCamera();
        } else {
            this.active = false;
            this.flashSwitch.setEnabled(false);
            this.cameraDeniedLabel.setVisibility(View.VISIBLE);
            // After a refusal, the settings prompt is shown because the system dialog may not
            // appear again.
            setting();
        }
    }

    void validateQrCode(String rawValue) {
        URL url;
        try {
            // Parsed only to check the format and read host and path. The query value is read
            // separately through UrlQuerySanitizer.
            url = new URL(rawValue);
        } catch (MalformedURLException e) {
            this.showInvalidQrCodeAlert();
            return;
        }
        UrlQuerySanitizer querySanitizer = new UrlQuerySanitizer(rawValue);
        String cd = querySanitizer.getValue(QUERY_CD);
        // A wrong host or path, a missing cd or a cd with fewer than six digits shows the invalid
        // alert. That alert also clears detected.
        if (!HOST.equals(url.getHost()) || !PATH.equals(url.getPath()) || cd == null || !cd.matches(QUERY_CD_PATTERN)) {
            this.showInvalidQrCodeAlert();
            return;
        }

        String syugeCd = cd.substring(0, 6);
        String code = cd.substring(6);

        // The operator-scoped stop is tried first. If none is found, the stop is reached through
        // the looked-up hyochu.
        BusStop busStop = this.busstopOperator.getBusstop(JIGYOSHA_CD, syugeCd);
        Hyochu hyochu = this.hyochuOperator.getHyochuWithShare(syugeCd, code);
        if (busStop == null) {
            busStop = this.hyochuOperator.getBusStop(hyochu);
        }
        if (busStop == null) {
            this.showInvalidQrCodeAlert();
            return;
        }

        // Only a resolved stop gets here. hyochu may still be null, in which case the map item is
        // left out of the dialog.
        this.showChooseBusstopDialog(busStop, hyochu);
    }

    void showChooseBusstopDialog(BusStop busStop, Hyochu hyochu) {
        // Posted to the main looper because this may be reached from the detector's thread.
        Handler mainThread = new Handler(Looper.getMainLooper());
        try {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }

                    // These exact String objects are stored in items and compared by reference in
                    // onItemClick. The list must keep these references for the choices to match.
                    String selectCurrentBusstopText = getString(R.string.Key_Alert_Btn_Yes);
                    String showMapText = getString(R.string.Key_ActionSheet_Btn_Show_Map);
                    String openTimetableText = getString(R.string.Key_ActionSheet_Title_Open_Timetable);

                    List<String> items = new ArrayList<>();
                    items.add(selectCurrentBusstopText);
                    if (hyochu != null) {
                        items.add(showMapText);
                    }
                    items.add(openTimetableText);

                    LinearLayout content = (LinearLayout) View.inflate(context, R.layout.view_choose_busstop, null);
                    TextView header = (TextView) content.findViewById(R.id.view_choose_busstop_header);
                    // The header shows the stop name, with a flag from LocationUtil.isJapan passed
                    // in for how the name is chosen.
                    header.setText(getString(R.string.Key_ActionSheet_Title_Choose_Busstop, BusstopOperator.getName(context, busStop, LocationUtil.isJapan(context))));
                    ListView itemList = (ListView) content.findViewById(R.id.view_choose_busstop_list);
                    itemList.setDividerHeight(0);

                    BottomSheetDialog dialog = new BottomSheetDialog(context);
                    dialog.setContentView(content);
                    // Closing the sheet in any way clears detected, which lets the scanner accept
                    // the next code.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            detected = false;
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            detected = false;
                        }
                    });
                    itemList.setAdapter(new ArrayAdapter(context, R.layout.view_choose_busstop_item, items));
                    itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Dismissing here also triggers the dismiss listener, so detected is
                            // cleared whatever item is chosen.
                            dialog.dismiss();
                            if (position < 0 || position >= items.size()) {
                                detected = false;
                                return;
                            }
                            if (items.get(position) == selectCurrentBusstopText) {
                                // The stop becomes a place record, then its id is reported to the
                                // activity.
                                long placeId = placeOperator.getOrCreate(busStop);
                                onSelectItemListener.onSelectItem(placeId);
                            } else if (items.get(position) == showMapText) {
                                // Only reachable when hyochu is non-null, because showMapText is
                                // added to items only in that case.
                                onSelectItemListener.onSelectHyochu(hyochu.getId());
                            } else if (items.get(position) == openTimetableText) {
                                ExAppUseUtil.openUrlIntent(getContext(), busstopOperator.getTimetableUrl(busStop));
                                // Records an analytics event for opening the external timetable
                                // link.
                                app.trackEvent("地点をえらぶ", "log_地点をえらぶ_外部リンク（ウェブ時刻表）", "");
                            }
                            detected = false;
                        }
                    });
                    dialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showInvalidQrCodeAlert() {
        // Posted to the main looper like the bottom sheet, since invalid codes are also found on
        // the detection path.
        Handler mainThread = new Handler(Looper.getMainLooper());
        try {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.Key_Alert_Title_QrCode_Invalid)
                            .setMessage(R.string.Key_Alert_Message_QrCode_Invalid)
                            .setPositiveButton(R.string.Key_Alert_Btn_OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both OK and cancel clear detected so scanning can continue
                                    // after the alert.
                                    detected = false;
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    detected = false;
                                }
                            })
                            .create()
                            .show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the stored flashMode into the live camera parameters. It does nothing while no Camera
     * can be read, for example before startCamera or after stopCamera.
     */
    void toggleTorch() {
        LOG.i("flashMode:%s", this.flashMode);
        Camera camera = this.getCamera();
        if (camera == null) {
            return;
        }

        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(this.flashMode);
        camera.setParameters(parameters);
    }

    // CameraSource does not expose its Camera, so it is read from the private field
    Camera getCamera() {
        // Uses the first declared field of type Camera. With no cameraSource, the read throws, the
        // error is printed, and null is returned. Before the camera opens, the field itself may
        // hold null.
        Field[] declaredFields = CameraSource.class.getDeclaredFields();
        for (Field field : declaredFields) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    Camera camera = (Camera) field.get(this.cameraSource);
                    return camera;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
