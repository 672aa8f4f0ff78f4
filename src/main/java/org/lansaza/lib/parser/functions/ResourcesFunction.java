/*
 * Implements the expression function rm, which reports CPU, memory and storage figures from the
 * resources broker. evaluate records a requirement bit, reads a key as its first argument and
 * answers CPU and memory keys straight away. Storage keys also consult an optional second argument
 * that chooses the location the broker measures. Keys are matched ignoring case after trimming.
 */
package org.lansaza.lib.parser.functions;

import android.os.Environment;

import java.io.File;
import java.util.Iterator;
import java.util.NoSuchElementException;

import cf.AppResources.DrawableResources;
import cf.AppResources.StringResources;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.ResourcesBroker;
import org.lansaza.lib.parser.ParserState;

public class ResourcesFunction extends DocumentedFunction {

    private static final String TAG = AppLog.tagFor(ResourcesFunction.class);

    private static final String KEY_CIDLE = "cidle";
    private static final String KEY_CUSR = "cusr";
    private static final String KEY_CSYS = "csys";
    private static final String KEY_CUSED = "cused";
    private static final String KEY_FMIN = "fmin";
    private static final String KEY_FMAX = "fmax";
    private static final String KEY_FCUR = "fcur";
    private static final String KEY_MTOT = "mtot";
    private static final String KEY_MFREE = "mfree";
    private static final String KEY_MUSED = "mused";
    private static final String KEY_FSTOT = "fstot";
    private static final String KEY_FSFREE = "fsfree";
    private static final String KEY_FSUSED = "fsused";

    /**
     * Declares the key argument and an optional fs argument; examples append unit suffixes outside
     * the expression, and the last three show the int selector and an explicit path for storage
     * keys.
     */
    public ResourcesFunction() {
        super("rm",
                StringResources.function_res_title,
                StringResources.function_res_desc,
                1, 2);
        addArgument(ArgType.OPTION, "type", StringResources.function_res_arg_param, false);
        addArgument(ArgType.OPTION, "fs", StringResources.function_res_arg_fs, true);
        addExpressionExample(String.format("$rm(%s)$%%", KEY_CIDLE), StringResources.function_res_example_cidle);
        addExpressionExample(String.format("$rm(%s)$%%", KEY_CUSED), StringResources.function_res_example_cused);
        addExpressionExample(String.format("$rm(%s)$%%", KEY_CUSR), StringResources.function_res_example_cusr);
        addExpressionExample(String.format("$rm(%s)$%%", KEY_CSYS), StringResources.function_res_example_csys);
        addExpressionExample(String.format("$rm(%s)$Mhz", KEY_FMIN), StringResources.function_res_example_fmin);
        addExpressionExample(String.format("$rm(%s)$Mhz", KEY_FMAX), StringResources.function_res_example_fmax);
        addExpressionExample(String.format("$rm(%s)$Mhz", KEY_FCUR), StringResources.function_res_example_fcur);
        addExpressionExample(String.format("$rm(%s)$MB", KEY_MTOT), StringResources.function_res_example_mtot);
        addExpressionExample(String.format("$rm(%s)$MB", KEY_MFREE), StringResources.function_res_example_mfree);
        addExpressionExample(String.format("$rm(%s)$MB", KEY_MUSED), StringResources.function_res_example_mused);
        addExpressionExample(String.format("$rm(%s)$MB", KEY_FSTOT), StringResources.function_res_example_fstot);
        addExpressionExample(String.format("$rm(%s)$MB", KEY_FSFREE), StringResources.function_res_example_fsfree);
        addExpressionExample(String.format("$rm(%s)$MB", KEY_FSUSED), StringResources.function_res_example_fsused);
        addExpressionExample(String.format("$rm(%s, int)$MB", KEY_FSTOT), StringResources.function_res_example_fstot_int);
        addExpressionExample(String.format("$rm(%s, int)$MB", KEY_FSFREE), StringResources.function_res_example_fsfree_int);
        addExpressionExample(String.format("$rm(%s, \"/sdcard/external_sd\")$MB", KEY_FSFREE),
                StringResources.function_res_example_fsfree_extsd);
    }

    @Override
    public int getIconRes() {
        return DrawableResources.ic_function_rm;
    }


    @Override
    public Object evaluate(Iterator<Object> it, ParserState state) throws FunctionException {
        if (state.isRequirementCheck()) {
            // system resources
            state.addRequirement(8L);
        }
        try {
            // A missing first argument throws NoSuchElementException, which the catch below turns
            // into an argument-count error.
            String param = it.next().toString().trim();
            // The broker is fetched once per call and serves every branch below.
            ResourcesBroker rb = (ResourcesBroker) state.getBrokerManager().getBroker(BrokerType.RESOURCES);

            if (KEY_CIDLE.equalsIgnoreCase(param)) {
                return rb.getCpuInfo().getIdle();
            } else if (KEY_CUSR.equalsIgnoreCase(param)) {
                return rb.getCpuInfo().getUser();
            } else if (KEY_CSYS.equalsIgnoreCase(param)) {
                return rb.getCpuInfo().getSystem();
            } else if (KEY_CUSED.equalsIgnoreCase(param)) {
                // cused adds the user and system figures, each taken from its own getCpuInfo call:
                // user 12 and system 8 give 20.
                return rb.getCpuInfo().getUser() + rb.getCpuInfo().getSystem();
            } else if (KEY_FCUR.equalsIgnoreCase(param)) {
                return rb.getCpuInfo().getCurrentFreq();
            } else if (KEY_FMAX.equalsIgnoreCase(param)) {
                return rb.getCpuInfo().getMaxFreq();
            } else if (KEY_FMIN.equalsIgnoreCase(param)) {
                return rb.getCpuInfo().getMinFreq();
            } else if (KEY_MTOT.equalsIgnoreCase(param)) {
                return rb.getMemoryInfo().getTotal();
            } else if (KEY_MFREE.equalsIgnoreCase(param)) {
                return rb.getMemoryInfo().getFree();
            } else if (KEY_MUSED.equalsIgnoreCase(param)) {
                return rb.getMemoryInfo().getUsed();
            }
            // Storage location selection starts from the literal ext, which stays in place when a
            // second argument is neither int nor an existing path.
            String fsType = "ext";
            // Only keys that are not CPU or memory keys reach this point, so the second argument
            // is consumed even when the key then turns out to be unknown.
            if (it.hasNext()) {
                String fsArg = it.next().toString().trim();
                // The selector int is matched ignoring case and maps to the platform's data
                // directory.
                if (fsArg.toLowerCase().equals("int")) {
                    fsType = Environment.getDataDirectory().getAbsolutePath();
                } else {
                    // try to see if it is a path
                    File file = new File(fsArg);
                    if (file.exists()) {
                        fsType = file.getAbsolutePath();
                    }
                }
            } else {
                // With no second argument, the app's external directory path is used.
                if ("ext".toLowerCase().equals("ext")) {
                    fsType = AppContext.getExternalDir().getAbsolutePath();
                }
            }
            // Each storage key makes a fresh getStorageInfo call for the chosen location.
            if (KEY_FSTOT.equalsIgnoreCase(param)) {
                return rb.getStorageInfo(fsType).getTotal();
            } else if (KEY_FSFREE.equalsIgnoreCase(param)) {
                return rb.getStorageInfo(fsType).getFree();
            } else if (KEY_FSUSED.equalsIgnoreCase(param)) {
                return rb.getStorageInfo(fsType).getUsed();
            }

            // Reached only when no key matched, after any second argument has already been read.
            throw new FunctionException("Invalid battery parameter: " + param);

        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

}
