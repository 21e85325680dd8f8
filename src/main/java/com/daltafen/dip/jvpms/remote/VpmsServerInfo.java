/*
 * Command-line tool that asks a VPMS server at the given address and port for its information text
 * through VpmsTcpSessionFactory and prints it. Unless the text starts with ERROR, it also saves it
 * in the working directory, in a file named with a timestamp down to milliseconds.
 */
package com.daltafen.dip.jvpms.remote;

import com.daltafen.dip.jvpms.runtime.base.VpmsTcpSessionFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VpmsServerInfo {
	public static void main(String []  args) {
		// Exactly two arguments are required; a port that is not a number makes parseInt throw
		// NumberFormatException.
		if (args.length != 2) {
			System.out.println("Usage: VpmsServerInfo addr port");
			return;
		}
		String addr = args[0];
		int port = Integer.parseInt(args[1]);
		String info = info(addr, port);
		System.out.println(info);
		if (!info.startsWith("ERROR")) {
			writeInfoFile(info);
		}
	}

	private static String info(String addr, int port) {
		VpmsTcpSessionFactory factory = new VpmsTcpSessionFactory(addr, port);
		return factory.info();
	}
	
	private static void writeInfoFile(String info) {
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
		String filename = "vpms-sever-info--" + dt.format(new Date()) + ".txt";
		try {
			PrintStream printStream = new PrintStream(new File(filename));
			try {
				printStream.print(info);
			} finally {
				printStream.close();
			}
		} catch (FileNotFoundException e) {
			// the info file is optional; failures are ignored
		}
	}

}
