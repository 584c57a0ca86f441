/*
 * Opens a named serial port through javax.comm at 4800 bps, 8 data bits, 1 stop bit and no parity,
 * and registers itself for data-available events. Each event reads characters up to a carriage
 * return and passes the line to the NMEA0183 given to the constructor. initialize must succeed
 * before any events arrive. close releases the stream and the port and clears isConnected. The two
 * static methods only enumerate ports: listupPort logs them, and getPortStatus records the state
 * of each "COMn" port at index n of an array.
 */
package ixdefen.comm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * シリアルポートよりNMEA−0183形式のGPSデータを入力し解析する。<BR>
 * シリアルポートから行単位でデータを取り出す。<BR>
 * ポートの設定は<BR>
 * 4800bps<BR>
 * ビット数 8<BR>
 * パリティ なし<BR>
 * ストップビット 1<BR>
 */
public class RS232C implements SerialPortEventListener {
 
	/**
	 * Status codes returned by initialize and stored per port by getPortStatus.
	 */
	public static final int PORT_NONE = 0;
	public static final int PORT_OWNED = 1;
	public static final int PORT_AVAILABLE = 2;
	public static final int PORT_OPEND = 3;
	public static final int PORT_ERROR = 4;
	

	private SerialPort serialPort;
	private InputStream	inputStream;
	private NMEA0183 nmea0183;
	private boolean isConnected;

	/**
	 * Owner name and wait time in milliseconds passed to CommPortIdentifier.open.
	 */
	private static final String APP_NAME = "WelraTro3D";
	private static final int TIME_OUT = 3000;	//	単位（ミリ秒）
	
	private static final int BAUDRATE_NMEA0183 = 4800;
	// 1行読み取り用バッファの初期サイズ
	private static final int LENGTH_NMEA0184 = 100;
	
	
	
	/**
	 * 受信した文字列をNMEA0183に渡すインスタンスを生成する。<BR>
	 * @param gps 受信した文字列を処理するNMEA0183
	 */
	public RS232C(NMEA0183 gps) {
		nmea0183 = gps;
	}
	

	/**
	 * Returns PORT_OPEND on success, PORT_NONE for an unknown name and PORT_OWNED when another
	 * owner holds the port. Stream, listener and parameter failures give PORT_ERROR. isConnected
	 * becomes true only on the success path.
	 */
	public int initialize(String portName) {
		// comPortIDにCommPortIdentifierを取得する。
		try {
			CommPortIdentifier comPortID = 
				CommPortIdentifier.getPortIdentifier(portName);
			if (comPortID == null) {
				return PORT_NONE;
			}
			serialPort = comPortID.open(APP_NAME, TIME_OUT);
			if (serialPort == null) {
				return PORT_OWNED;
			}

			// シリアルポートの入力ストリームを取得する。
			inputStream = serialPort.getInputStream();
			if (inputStream == null) {
				ErrorLog.println("RS232C::initialize null inputStream");
				return PORT_ERROR;
			} else {
				// リスナを登録する。
				serialPort.addEventListener(this);
				
				// ポートに入力があるとserialEvent()が呼ばれるようにする。
				serialPort.notifyOnDataAvailable(true);
				serialPort.setSerialPortParams(BAUDRATE_NMEA0183, 
					SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1,
					SerialPort.PARITY_NONE);
				isConnected = true;
			}
			return PORT_OPEND;
		} catch (NoSuchPortException nee) {
			ErrorLog.println("RS232C::initialize NoSuchPortException");
	        return PORT_NONE;
		} catch (PortInUseException pie) {
			ErrorLog.println("RS232C::initialize PortInUseException");
			return PORT_OWNED;
		} catch (UnsupportedCommOperationException uce) {
			ErrorLog.println("RS232C::initialize UnsupportedCommOperationException");
	    } catch (IOException ioe) {
	    	ErrorLog.println("RS232C::initialize IOException");
	    } catch (TooManyListenersException tme) {
	    	ErrorLog.println("RS232C::initialize TooManyListenersException");
	    }
		return PORT_ERROR;
	}
	
	
	/**
	 * シリアルポートにGPSの機器が接続されている場合trueを返す。
	 * @return 接続されている場合はtrue
	 */
	public boolean isConnected() {
		return isConnected;
	}
	
	

	/**
	 * 受信データを1行読み込んでNMEA0183に渡す。<BR> 
	 */
	@Override
	public void serialEvent(SerialPortEvent event) {
		// After close, inputStream is null, so late events are ignored.
		if (inputStream == null) return;
		int	value;
		char c;
		switch(event.getEventType()) {
			case SerialPortEvent.DATA_AVAILABLE:
				try {
					// 文字読み取り用のStringObjectを定義する。
					StringBuffer str = new StringBuffer(LENGTH_NMEA0184);
					// Reading stops at the first carriage return, so one event handles at most one
					// sentence. Bytes after it stay unread in the stream.
					while ( (value = inputStream.read()) != -1) {	//	-1で読み取り終了
						// A 0x02 byte ends reading, and the text collected so far is then passed
						// on as at end of stream.
						if (value == 2) {	//	STX(0x02)で読み取り終了
							break;
						}
						c = (char)value;
						switch (c) {
						// For a line "$GPGGA,...\r\n" the carriage return triggers parsing. The
						// line feed is read at the start of the next event and skipped.
						case '\r':	// 1パケットの終了でNMEA-0183の解析を行う
							if (nmea0183 != null) {
								nmea0183.processString(str.toString());
							}
							return;
						case '\n':	//ライン・フィードコードは無視
							break;
						case '$':	// NMEA-0183のデータヘッダを区別するためコードは残す
						default:
							str.append(c);
						}
					}	// end of while
					// A partial line read here is passed on as well. processString ignores it when
					// it is shorter than 11 characters.
					Chk.wrt("RS232C::sefialEvent end value=" + value);
					if (nmea0183 != null) {
						nmea0183.processString(str.toString());
					}
				} catch(IOException ioe) {
					System.err.println(ioe);
				}
				break;
			case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
				Chk.wrt("RS232C::serialEvent type=OUTPUT_BUFFER_EMPTY");
				break;
			case SerialPortEvent.CTS:
				Chk.wrt("RS232C::serialEvent type=CTS");
				break;
			case SerialPortEvent.DSR:
				Chk.wrt("RS232C::serialEvent type=DSR");
				break;
			case SerialPortEvent.RI:
				Chk.wrt("RS232C::serialEvent type=BI");
				break;
			case SerialPortEvent.CD:
				Chk.wrt("RS232C::serialEvent type=CD");
				break;
			case SerialPortEvent.OE:
				Chk.wrt("RS232C::serialEvent type=OE");
				break;
			case SerialPortEvent.PE:
				Chk.wrt("RS232C::serialEvent type=PE");
				break;
			case SerialPortEvent.FE:
				Chk.wrt("RS232C::serialEvent type=FE");
				break;
			case SerialPortEvent.BI:
				Chk.wrt("RS232C::serialEvent type=BI");
				break;
			}	// end of switch
	}
	
	
	/**
	 * インスタンスをcloseする。<BR>
	 */
	protected void close() {
		// Clearing the references makes serialEvent return early and keeps finalize from closing
		// them a second time.
		isConnected = false;
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		} catch (IOException ioe) {
			Chk.wrt("RS232C::close IOException");
		}
		if (serialPort != null) {
			serialPort.close();
			serialPort = null;
		}
	}
	
	
	/**
	 * Closes only what close has not already released, because close nulls both fields.
	 */
	@Override
	protected void finalize() {
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException ioe) {
			Chk.wrt("RS232C::finalize IOException");
		}
		if (serialPort != null) {
			serialPort.close();
		}
	}
	
	
	/**
	 * Logs the index, name, type, ownership and owner of each port through Chk.wrt without
	 * changing any state.
	 */
	public final static void listupPort() {
		// 1.利用可能ポートを取得します。
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();

		int i = 0;
		// 2.利用可能ポートの数だけ繰り返します。
	    while( portList.hasMoreElements() ){

			// 3.CommPortIdentifierを取得します。
			CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
			// 4.ポート名を取得します。
	    	String portName = portId.getName();
	    	Chk.wrt("RS232C::listupPort " + i + " portName=[" + portName + "]");
	    	// 5.ポート種別を判断します。
	    	switch(portId.getPortType()){
	    		case CommPortIdentifier.PORT_SERIAL:
	    			Chk.wrt("RS232C::listupPort " + i + " type=PORT_SERIAL");
	    			break;
	    		case CommPortIdentifier.PORT_PARALLEL:
	    			Chk.wrt("RS232C::listupPort " + i + " type=PORT_PARALLEL");
	    			break;
	    	}
	    	// 6.使用可否を取得します。
	    	boolean isCurrentlyOwned = portId.isCurrentlyOwned();
	    	Chk.wrt("RS232C::listupPort " + i + " owned=" + isCurrentlyOwned);

	    	// 7.使用中の場合、使用しているアプリを表示します。
	    	String owner = portId.getCurrentOwner();
	    	Chk.wrt("RS232C::listupPort " + i + " owner=[" + owner + "]");
	    	i++;
	    }
	}

	
	
	/**
	 * シリアルポートの状態を配列portStatusに格納する。<BR>
	 * @param portStatus	シリアルポートの状態を格納する配列<BR>
	 * @return	シリアルポートがあればtrue
	 */
	public final static boolean getPortStatus(int portStatus[]) {
		// Every entry starts as PORT_NONE, so indices with no matching port keep that value.
		for (int i = 0; i < portStatus.length; i++) {
			portStatus[i] = PORT_NONE;
		}
		
		boolean found = false;
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		if (portList == null) {
			return found;
		}
		// 利用可能ポートの数だけ繰り返す。
	    while( portList.hasMoreElements() ) {
	    	// true as soon as any port of any type is listed, even one whose name cannot be mapped
	    	// to an index.
	    	found = true;
			// CommPortIdentifierを取得する。
			CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
			// ポート種別を判断する。
	    	switch(portId.getPortType()) {
	    		case CommPortIdentifier.PORT_SERIAL:
					// Names are expected as "COMn", and the characters after the first three are
					// parsed as the array index. Names of three characters or fewer, or with a
					// non-integer suffix, are skipped.
					String portName = portId.getName();	// COMn
					if (portName == null) {
						Chk.wrt("RS232C::listupPort null port name");
						break;
					}
					// COM
					if (portName.length() <= 3) {
						Chk.wrt("RS232C::listupPort portName[=" + portName + "]");
						break;
					}
					// n以降
					String snum = portName.substring(3);
					if (StringUtil.isIntegerNumber(snum) == false) {
						Chk.wrt("RS232C::listupPort portName[=" + portName + "]");
						break;
					}
					// portNumberはn以降
					int portNumber = StringUtil.parseInt(snum);
					// With an array of length 10, "COM12" is out of range and skipped, while
					// "COM3" sets portStatus[3].
					if (portNumber < 0 || portNumber >= portStatus.length) {
						Chk.wrt("RS232C::listupPort out portNumber=" + portNumber);
						break;
					}
					boolean isCurrentlyOwned = portId.isCurrentlyOwned();
					if (isCurrentlyOwned == true) {
						portStatus[portNumber] = PORT_OWNED;
					} else {
						portStatus[portNumber] = PORT_AVAILABLE;
					}
	    			break;
	    		case CommPortIdentifier.PORT_PARALLEL:
	    			break;
	    		}
	    }
	    return found;
	}
}
