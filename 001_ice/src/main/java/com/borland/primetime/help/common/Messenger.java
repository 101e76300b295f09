/*
 * Sends text messages as UTF-8 datagrams to a multicast group through one shared instance. The
 * constructor joins the group on the fixed port. If that fails the socket stays null and
 * sendMessage does nothing. Send errors are ignored too.
 */
package com.borland.primetime.help.common;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class Messenger {
    private static Messenger instance;

    MulticastSocket socket;
    // -Dhelp.messenger.group=127.0.0.1 keeps the messages on this machine.
    private String groupAddress=System.getProperty("help.messenger.group","234.6.6.6");
    private InetAddress group;
    private int port=6666;

    public void sendMessage(String message){
        if(socket==null) return;
        try {
            byte [] buf=message.getBytes("UTF8");
            DatagramPacket packet=new DatagramPacket(buf,buf.length,group,port);
            socket.send(packet);
        } catch (IOException ex) {
        }
    }

    private Messenger(){
        socket=null;
        try {
            group=InetAddress.getByName(groupAddress);
            socket=new MulticastSocket(port);
            socket.joinGroup(group);
        } catch (IOException ex) {
        }
    }

    /**
     * Creates the instance on the first call, and so joins the group then.
     */
    public static Messenger getMessenger(){
        if(instance==null) instance=new Messenger();
        return instance;
    }
}
