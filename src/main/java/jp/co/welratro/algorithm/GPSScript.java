/*
 * Test routines that run JavaScript snippets through the javax.script engine found under the name
 * JavaScript. Each method obtains its own engine, so no script variables are shared between
 * methods. Snippets are evaluated in order inside one try block, and only the stack trace of the
 * first ScriptException is printed. getEngineByName returns null when no engine with that name is
 * installed; the first eval then throws an uncaught NullPointerException.
 */
package jp.co.welratro.algorithm;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import ixdefen.util.Chk;

/**
 * JavaScript エンジンでスクリプトを評価する試験用クラス
 */
public class GPSScript {

    public static void test00() {
        String script[] = new String[] {
            "println('GPSScript　test00 aaa')",
            "println('GPSScript　test00 bbb')",
            "println('GPSScript　test00 ccc')",
        };
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
        try {
            for (int index = 0; index < script.length; index++) {
                // Each string is a separate eval on the same engine, so definitions from earlier
                // strings stay visible to later ones; println has to be supplied by the engine.
                engine.eval(script[index]);
            }
        }
        catch (ScriptException exception) {
             exception.printStackTrace();
        }
    }


    public static void test01() {
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");

        String name00;
        // スクリプトの評価を実行
        try {
            // Logs here only if eval hands back a String.
            Object result = engine.eval("var string0 = 'zzzz'");
            if (result != null && result instanceof String) {
                name00 = (String)result;
                Chk.wrt("GPSScript::test00 string0=[" + name00 + "]");
            }
            // Reads the engine-scope binding that the var declaration above created.
            Object objName = engine.get("string0");
            if (objName != null && objName instanceof String) {
                name00 = (String)objName;
                Chk.wrt("GPSScript::test00 string1=[" + name00 + "]");
            }
        }
        catch (ScriptException exception) {
             exception.printStackTrace();
        }
    }


    public static void test02() {
        String script[] = new String[] {
            "var loc = new Windows.Devices.Geolocation.Geolocator()",
            "loc.positionAccuracy = Windows.Devices.Geolocation.PositionAccuracy.high",
            "loc.getGeopositionAsync().done(getPositionHandler, errorHandler)",
            "function getPositionHandler(pos) { var lat = pos.coordinate.latitude; var long = pos.coordinate.longitude; var acc = pos.coordinate.accuracy;}",
            "function errorHandler(err) { // handle error}",
        };
        
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
        try {
            for (int index = 0; index < script.length; index++) {
                // The first snippet that throws stops the loop, so later snippets, including both
                // function declarations, are not evaluated.
                engine.eval(script[index]);
            }
        }
        catch (ScriptException exception) {
             exception.printStackTrace();
        }
    }


}
