/*
 * Switches the camera flash between torch and off through the camera held by CameraManager, and
 * records in m_isOn the last mode that was set.
 */
package com.example.zxing;

import android.hardware.Camera;

public class LightControl {  

    Camera m_Camera;  
    /**
     * Changes only after setParameters succeeds; any exception is swallowed and leaves the flag
     * unchanged.
     */
    boolean m_isOn = false;  

    public boolean getIsOn(){  
        return this.m_isOn;  
    }  

    public void turnOn(){  
        try{  
            m_Camera = CameraManager.get().getCamera();  
                Camera.Parameters mParameters;  
                mParameters = m_Camera.getParameters();  
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);  
                m_Camera.setParameters(mParameters);  
                m_isOn = true;
        }catch (Exception e){}  
    }  

    public void turnOff(){  
        try{  
            m_Camera = CameraManager.get().getCamera();  
                Camera.Parameters mParameters;  
                mParameters = m_Camera.getParameters();  
                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);  
                m_Camera.setParameters(mParameters);  
                m_isOn = false;
        }catch (Exception e){}  
    }  


  
}
