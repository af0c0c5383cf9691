/*
 * Builds the byte sequences sent to a Bluetooth receipt printer. Static helpers wrap text in
 * printer control sequences, and alignValor pads a label and amount to a fixed width. print,
 * printWithQR and printRecarga turn the finished string into bytes, may put an image from
 * BluetoothImagePrinter.getImage in front, and may append a QR block. The QR path shares two
 * static header arrays: CreateQR fills them in, and byteArraysToBytes then joins them with the
 * encoded data.
 */
package com.welrivan.bluetoothlink.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class BluetoothPrinter  {
	/**
	 * Instance state reached only through its getter and setter; none of the static builders read
	 * or write it.
	 */
	private byte[] bPrint;
	/**
	 * Shared static header: every QR build sets its last byte, and the new value stays for later
	 * calls.
	 */
	private static byte[] GS_w_n = { 0x1d, 0x77, 0x03, };
	// QRCODE
	// GS k m v r n L n H
	public static byte[] GS_k_m_v_r_nL_nH = { 0x1d, 0x6b, 0x61, 0, 2, 0, 0 };
	public static final String TAG = "TAG.BluetoothPrinter";
	
	public static String bold(String mensaje){		
		return ((char)0x1b+"G1")+mensaje+((char)0x1b+"G0");		
	}	
	
	/**
	 * Unlike bold, fontSmall and reverse, the alignment and fontLarge/fontNormal helpers add no
	 * closing sequence, so the setting stays in force for whatever is sent next.
	 */
	public static String left(String mensaje){
		return ((char)0x1b+"a0") + mensaje;
	}
	
	public static String right(String mensaje){
		return ((char)0x1b+"a2") + mensaje;
	}
	
	public static String center(String mensaje){
		return ((char)0x1b+"a1") + mensaje;
	}
	
	public static String fontLarge(String mensaje){
    	return ((char)0x1d+"!"+(char)16)+mensaje;
    }
	
	public static String fontNormal(String mensaje){
    	return ((char)0x1d+"!"+(char)0)+mensaje;
    }
    
    public static String fontSmall(String mensaje){
    	return ((char)0x1B+"!"+(char)1)+mensaje+((char)0x1b+"!"+(char)0);
    }
    
    public static String reverse(String mensaje){    	
    	return ((char)0x1d+"B"+(char)1)+mensaje+((char)0x1d+"B"+(char)0);
    }
	
	/**
	 * Right-pads the amount after the label to fill anchoCampoValor characters. Example: campo
	 * "Total", valor "10" and width 20 give prefijo "Total:" (6) and sufijo "$10" (3), so ajuste
	 * is 11 and the format width is 14. The result is "Total:", eleven spaces and "$10", 20
	 * characters in all.
	 */
	public static String alignValor (String campo, String valor, int anchoCampoValor){
		String prefijo = campo+":";
		String sufijo = "$"+valor;
		int ajuste = anchoCampoValor-(prefijo.length()+sufijo.length());
		return prefijo + String.format("%"+Math.abs(ajuste+sufijo.length())+"s", sufijo);		
	}
	
	/**
	 * A nonzero flg uses img64 and ignores accion. A zero flg with a nonzero accion loads that
	 * drawable resource and re-encodes it as JPEG at quality 100, then as Base64, so it goes
	 * through the same getImage conversion. If both are zero, only the text is returned. Any image
	 * comes before the text, and failures are logged and rethrown.
	 */
	public static byte[] print(Context ctx, int accion, int tipo, String mensaje, int flg, String img64)
			throws Exception {		
		try {
			byte[] texto = mensaje.getBytes();
			if(accion!=0 && flg ==0){
				Bitmap bitmap;				
				bitmap = BitmapFactory.decodeResource(ctx.getResources(), accion);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				String imageEncoded = Base64.encodeToString(out.toByteArray(),Base64.DEFAULT);
				byte[] imagen = BluetoothImagePrinter.getImage(imageEncoded, tipo);			
				byte[] c = new byte[texto.length + imagen.length];			
				System.arraycopy(imagen, 0, c, 0, imagen.length);
				System.arraycopy(texto, 0, c, imagen.length, texto.length);				
				return c;
			}else{
				if(flg!=0){
					byte[] imagenDeBackEnd = BluetoothImagePrinter.getImage(img64,tipo);
					byte[] c = new byte[texto.length + imagenDeBackEnd.length];
					System.arraycopy(imagenDeBackEnd, 0, c, 0, imagenDeBackEnd.length);
					System.arraycopy(texto, 0, c, imagenDeBackEnd.length, texto.length);					
					
					return c;					
					
				}else{
					return texto;
				}
			}			
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
			throw e;
		}
	}
	
	
	/**
	 * The text comes first, then the module-size header, the QR header and the QR data; a nonzero
	 * flg also puts the img64 image ahead of all of it.
	 */
	public static byte[] printWithQR(Context ctx, int accion, int tipo, String mensaje, int flg, String img64,String  datosQR)
			throws Exception {		
		try {
			byte[] texto = mensaje.getBytes();
			 if(flg!=0){
				byte[] imagenDeBackEnd = BluetoothImagePrinter.getImage(img64,tipo);
							
								
				// CreateQR must run before the headers are joined, because it writes the data
				// length into GS_k_m_v_r_nL_nH.
				byte[] cliente = CreateQR(datosQR);
		
				byte[] barcode= byteArraysToBytes(new byte[][]{GS_w_n,GS_k_m_v_r_nL_nH,cliente});		
				byte[] c = new byte[texto.length + barcode.length];
				System.arraycopy(texto, 0, c, 0, texto.length);			
				System.arraycopy(barcode, 0, c, texto.length, barcode.length);
				
				byte[] d = new byte[c.length + imagenDeBackEnd.length];
				System.arraycopy(imagenDeBackEnd, 0, d, 0, imagenDeBackEnd.length);
				System.arraycopy(c, 0, d, imagenDeBackEnd.length, c.length);
				
				Log.e("TAG", "entra else");
				return d;					
			}else{
				byte[] cliente = CreateQR(datosQR);					
				byte[] barcode= byteArraysToBytes(new byte[][]{GS_w_n,GS_k_m_v_r_nL_nH,cliente});		
				byte[] c = new byte[texto.length + barcode.length];
				System.arraycopy(texto, 0, c, 0, texto.length);			
				System.arraycopy(barcode, 0, c, texto.length, barcode.length);
				
				return c;				
		 }	
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
			throw e;
		}
	}	
	
	/**
	 * A zero flg returns only the text; any other value returns the img64 image followed by the
	 * text, with no resource-image path as in print.
	 */
	public static byte[] printRecarga(Context ctx, int accion, int tipo,
			String mensaje, int flg, String img64) throws Exception {
		try {
			byte[] texto = mensaje.getBytes();
			if (flg == 0) {				
				return texto;
			} else {
				if (flg != 0) {
					byte[] imagenDeBackEnd = BluetoothImagePrinter.getImage(img64, tipo);
					byte[] c = new byte[texto.length + imagenDeBackEnd.length];
					System.arraycopy(imagenDeBackEnd, 0, c, 0,
							imagenDeBackEnd.length);
					System.arraycopy(texto, 0, c, imagenDeBackEnd.length,
							texto.length);

					return c;
				} else {
					return texto;
				}
			}
		} catch (Exception e) {
			Log.w(TAG, e.getMessage(), e);
			throw e;
		}
	}	
	
	// Encodes the QR data and writes its module size and length into the shared command headers
	private static byte[] CreateQR(String qrcode) {
		byte[] cadena = null;
		try {
			cadena = qrcode.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {}
		GS_w_n[2] = 0x05;
		GS_k_m_v_r_nL_nH[4] = 1;
		// The data length is split into a low and a high byte: 300 bytes (0x012C) gives 0x2C, then
		// 0x01. Lengths above 65535 lose their upper bits.
		GS_k_m_v_r_nL_nH[5] = (byte) (cadena.length & 0xff);
		GS_k_m_v_r_nL_nH[6] = (byte) ((cadena.length & 0xff00) >> 8);
		return cadena;
	}
	
	/**
	 * Concatenates the arrays in the order given: one pass sums their lengths to size the result,
	 * and a second copies each byte across.
	 */
	private static byte[] byteArraysToBytes(byte[][] data) { 
		int length = 0;
		for (int i = 0; i < data.length; i++)
			length += data[i].length;
		byte[] send = new byte[length];
		int k = 0;
		for (int i = 0; i < data.length; i++)
			for (int j = 0; j < data[i].length; j++)
				send[k++] = data[i][j];
		return send;
	}/**
	 * @return the bPrint
	 */
	public byte[] getbPrint() {
		return bPrint;
	}
	/**
	 * @param bPrint the bPrint to set
	 */
	public void setbPrint(byte[] bPrint) {
		this.bPrint = bPrint;
	}
	
	
}
