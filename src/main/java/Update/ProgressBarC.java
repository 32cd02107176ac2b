package Update;

import Client.MessageSenderThrC;

import Executor.ClientProtocolEx;

import ForSending.CSMessage;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

//Progressbar controll class for client side
//Creates progressbar on client side
//for update
public class ProgressBarC extends ProgressBarB implements KeyListener {
     private ClientProtocolEx protocolEx;

     private boolean ENABLED = true;

     public ProgressBarC(String title, ClientProtocolEx protocolEx, boolean enabled) {
          super(title);

          //if value==true progressbar will be visible
          this.ENABLED = enabled;

          this.protocolEx = protocolEx;

          //keylistener used only for progressbar
          //and won't be added to mainClient
          //and protocolEx
          addKeyListener(this);

          //exit progressbar
          addWindowListener(new WindowAdapter() {
               @Override
               public void windowClosing(WindowEvent windowEvent) {
                    System.exit(0);
               }
          });
     }
     
     @Override
     public synchronized void go(int value) {
          // Reuses the max already held by the base class.
          go(value, max);
     }

     @Override
     public synchronized void go(int value, int max) {
          updateBar(value, max);
     }
     
     @Override
     public void updateBar(int value, int max) {

          super.updateBar(value, max);

          // Checked on every update, so a disabled bar is hidden again after each call.
          if (!ENABLED) {
               setVisible(false);
          }
     }

     protected void wait_(int millis) {
          synchronized (this) {
               try {
                    // Waits on the same monitor the synchronized go methods use, and releases it
                    // so updates can run meanwhile. An interrupt ends the wait early and is only
                    // logged.
                    wait(millis);
               } catch (java.lang.InterruptedException ex) {
                    Logger.getLogger(MessageSenderThrC.class.getName()).log(Level.SEVERE, null, ex);
               }
          }
     }

     //on shortcut send control message to mainServer
     @Override
     public void keyPressed(KeyEvent e) {
          int modifier = e.getModifiers();
          int key = e.getKeyCode();

          // The modifiers must equal Ctrl exactly; any extra modifier such as Shift makes the
          // equality fail.
          if (modifier == InputEvent.CTRL_MASK && key == KeyEvent.VK_1) {//ctrl + 1 í.e.: alt GR + 1
               protocolEx.queMessageSend(new CSMessage("do_reset_ip_map_executor", null));
               JOptionPane.showMessageDialog(null, "Sending \"reset ip\" to server. \nWait for server response and click ok");
               // The modal dialog blocks until OK is clicked, so the client exits only after the
               // user confirms; the restart shortcut below keeps the client running.
               System.exit(0);
          } else if (modifier == InputEvent.CTRL_MASK && key == KeyEvent.VK_2) {//ctrl + 2 í.e.: alt GR + 2
               protocolEx.queMessageSend(new CSMessage("do_server_restart", null));
               JOptionPane.showMessageDialog(null, "Sending \"do server restart\" to server. \nWait for server response and click ok");
          }
     }

     @Override
     public void keyReleased(KeyEvent e) {
     }

     @Override
     public void keyTyped(KeyEvent e) {
     }
}
