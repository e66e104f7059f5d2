/*
 * Wraps a dot-separated version string so that lists of versions can be sorted with
 * Collections.sort. compareTo orders codes part by part over up to four numeric parts, and a
 * missing third or fourth part counts as 0.
 */
package com.star.sms.tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VersionCode implements Comparable<VersionCode>{
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	@Override
	public int compareTo(VersionCode vc) {
		
		// The first two parts must be plain integers, or parseInt throws NumberFormatException.
		// Later parts keep only their leading digits, so "3.23.0R1" equals "3.23.0".
		String[] locals = code.split("\\.");
		int localFirV = Integer.parseInt(locals[0]);
		int localSecV = Integer.parseInt(locals[1]);
		int localThird = 0;
		if(locals.length>2){
			localThird = getPartInt(locals[2]);
		}
		int localFourth = 0;
		if(locals.length>3){
			localFourth = getPartInt(locals[3]);
		}
		
		String[] remotes = vc.getCode().split("\\.");
		int remoteFirV = Integer.parseInt(remotes[0]);
		int remoteSecV = Integer.parseInt(remotes[1]);
		int remoteThird = 0;
		if(remotes.length>2){
			remoteThird = getPartInt(remotes[2]);
		}
		int remoteFourth = 0;
		if(remotes.length>3){
			remoteFourth = getPartInt(remotes[3]);
		}
		if(localFirV==remoteFirV&&localSecV==remoteSecV&&localThird==remoteThird&&localFourth==remoteFourth){
			return 0;
		}else if(localFirV<=remoteFirV&&(localFirV!=remoteFirV||localSecV<=remoteSecV)
				&&(localFirV!=remoteFirV||localSecV!=remoteSecV||localThird<=remoteThird)
				&&(localFirV!=remoteFirV||localSecV!=remoteSecV||localThird!=remoteThird||localFourth<=remoteFourth)){
			return -1;
		}else{
			return 1;
		}
	}
	
	private int getPartInt(String version){
		if(isNumber(version)){
			return Integer.parseInt(version);
		}
		// A part that starts with a non-digit reaches parseInt(""), which throws
		// NumberFormatException. An empty part passes isNumber and throws the same way.
		for(int i =0;i<version.length();i++){
			if(!Character.isDigit(version.charAt(i))){
				return Integer.parseInt(version.substring(0,i));
			}
		}
		return  0;
	}
	
	private boolean isNumber(String str) { 
		for (int i = 0; i < str.length(); i++){ 
			if (!Character.isDigit(str.charAt(i))){
					return false;
			} 
		} 
		return true; 
	}
	
	public static void main(String[] args) {
		List<VersionCode> vcs = new ArrayList<VersionCode>();
		VersionCode v1 = new VersionCode();
		VersionCode v4 = new VersionCode();
		v4.setCode("3.23.0R1");
		vcs.add(v4 );
		v1.setCode("3.21.0");
		vcs.add(v1 );
		VersionCode v3 = new VersionCode();
		v3.setCode("3.23.1");
		vcs.add(v3);
		VersionCode v2 = new VersionCode();
		v2.setCode("3.23.0");
		vcs.add(v2);
		for(VersionCode vc:vcs){
			System.out.println(vc.getCode());
		}
		// Stable sort: the output is 3.21.0, 3.23.0R1, 3.23.0, 3.23.1, because the two codes that
		// compare equal keep their input order.
		Collections.sort(vcs);
		System.out.println("-------------------------------");
		for(VersionCode vc:vcs){
			System.out.println(vc.getCode());
		}
	}
	
}
