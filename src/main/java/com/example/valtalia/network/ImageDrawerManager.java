/*
 * Keeps a fixed number of playback slots, each pairing a camera id, an OpenGL drawer and an audio
 * player, in parallel arrays sized by m_nMaxImageDrawerCount. One eagerly created instance is
 * shared through Instant(). As a StreamCallback it receives decoded data: video frames go to the
 * drawers of the first play_num slots, and audio goes to every slot's player. CreateAllDrawer
 * fills the drawer and player slots, and DeleteAllDrawer stops the players and releases the
 * drawers.
 */
package com.example.valtalia.network;

import android.content.Context;

public class ImageDrawerManager implements StreamCallback {
    static ImageDrawerManager m_imgDrawerManager = new ImageDrawerManager();
    private Context m_activity;
    public boolean isPlaying = false;
    public int m_nMaxImageDrawerCount = 2;
    /**
     * The three arrays share slot numbers and are replaced together by setMaxDrawerCount.
     */
    public String[] m_strCameraID = new String[m_nMaxImageDrawerCount];
    public OpenGLDrawer[] m_ImageDrawer = new OpenGLDrawer[m_nMaxImageDrawerCount];
    public AudioPlayer[] m_audioPlayer = new AudioPlayer[m_nMaxImageDrawerCount];
    /**
     * Number of slots that receive video in OnImageData; it must not exceed the array length.
     */
    public int play_num = 1;
    public static ImageDrawerManager Instant(){
        return m_imgDrawerManager;
    }
    /**
     * Stops any existing player in a slot before replacing it, so repeated calls do not leave old
     * players running.
     */
    public int CreateAllDrawer(Context iActivty){
        isPlaying = true;
        m_activity = iActivty;
        for(int i=0;i<m_nMaxImageDrawerCount;i++){
            if(m_audioPlayer[i]!=null){
                m_audioPlayer[i].stop();
            }
            m_audioPlayer[i] = new AudioPlayer();
            m_audioPlayer[i].start();
            m_ImageDrawer[i] = new OpenGLDrawer(m_activity,i);
            m_ImageDrawer[i].setFocusable(true);
            m_ImageDrawer[i].requestFocus();
        }
        return 0;
    }
    public int DeleteAllDrawer(){
        isPlaying = false;
        for(int i=0;i<m_nMaxImageDrawerCount;i++){
            if(m_audioPlayer[i]!=null){
                m_audioPlayer[i].stop();
                m_ImageDrawer[i] = null;
            }
        }
        return 0;
    }

    public int AddCameraID(int nIndex,String iCameraID){
        m_strCameraID[nIndex] = iCameraID;
        return 0;
    }
    public  int DeleteCameraID(int nIndex){
        m_strCameraID[nIndex] = null;
        return 0;
    }
    /**
     * Matches case-insensitively and clears only the first matching slot.
     */
    public int DeleteCameraID(String cameraID){
        for(int i=0;i<m_nMaxImageDrawerCount;i++){
            if (m_strCameraID[i]!=null && m_strCameraID[i].equalsIgnoreCase(cameraID)){
                m_strCameraID[i] = null;
                break;
            }
        }
        return 0;
    }
    /**
     * Counts non-null ids, so slots cleared by DeleteCameraID are not counted.
     */
    public int GetCameraCount(){
        int nCount = 0;
        for(int i=0;i<m_nMaxImageDrawerCount;i++){
            if (m_strCameraID[i]!=null){
                nCount++;
            }
        }
        return nCount;
    }
    public String GetCameraID(int nIndex){
        return m_strCameraID[nIndex];
    }

    @Override
    public int OnImageData(byte[] pData, int nWidth, int nHeight, int nLen, int nFormat) {
        for (int i=0;i<play_num;i++){
            if(pData != null && nWidth != 0 && nHeight != 0 && nFormat != 0 && m_ImageDrawer[i] != null)
            {
                // Each drawer gets its own copy of the frame, so the caller's pData is not shared
                // with the drawer.
                byte[] pYUVArray = pData.clone();
                m_ImageDrawer[i].DrawYUV(pYUVArray, nWidth, nHeight, nFormat);
            }
        }

        return 0;
    }

    @Override
    public int OnAudioData(byte[] pData, int nLen, int nIndex)
    {
        for (int i = 0; i < m_nMaxImageDrawerCount; i++)
        {
            m_audioPlayer[i].write(pData, 0, nLen);
        }
        return 0;
    }

    public void setPlayNum(int i){
        play_num = i;
    }
    /**
     * Replaces all three arrays with empty ones, discarding the current ids, drawers and players,
     * so call it before AddCameraID and CreateAllDrawer.
     */
    public void setMaxDrawerCount( int iCameraCount ) {
        m_nMaxImageDrawerCount = iCameraCount;

        m_strCameraID = new String[m_nMaxImageDrawerCount];
        m_ImageDrawer = new OpenGLDrawer[m_nMaxImageDrawerCount];
        m_audioPlayer = new AudioPlayer[m_nMaxImageDrawerCount];
    }
}
