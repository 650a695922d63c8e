/*
 * Hands audio and image data from producer threads to a single worker thread that delivers each
 * item to a StreamCallback. Producers copy data into preallocated pool slots: ten image slots and
 * ten audio slots of 1024 bytes. Each queued item records its slot, and the worker returns that
 * slot after the listener returns. startWorker clears leftovers and launches the worker;
 * stopWorker sets stopped and waits for it to finish. Queue access goes through synchronized
 * methods.
 */
package com.example.valtalia.network;

import java.util.LinkedList;
import java.util.Queue;

public class MediaQueue implements Runnable{

    public interface MediaItem
    {
        int  GetType();
    }

    /**
     * 1280 * 720 * 3/2 = 1382400 bytes, one 720p frame in 4:2:0 layout: a full Y plane plus
     * quarter-size U and V planes.
     */
    BufferPool imagePool = new BufferPool(1280 * 720 * 3/2);
    BufferPool audioPool = new BufferPool(1024);

    MediaQueue()
    {
        imagePool.allocate(10);
        audioPool.allocate(10);
    }


    private StreamCallback listener = null;
    private boolean active = false;
    private boolean stopped = true;
    private Thread worker = null;

    public Queue<MediaItem> pending = new LinkedList<>();
    /**
     * Returns 1 when an item was dispatched and 0 when the queue was empty, so run knows when to
     * sleep. The slot is recycled only after the callback, because the item's array is the pool
     * buffer itself.
     */
    int dispatchNext()
    {
        MediaItem item = pollItem();
        if(item == null)
        {
            return 0;
        }
        switch(item.GetType())
        {
            case 0:
            {
                AudioItem audioItem = (AudioItem)item;
                this.listener.OnAudioData(audioItem.data, audioItem.size, audioItem.flags);
                this.audioPool.recycle(audioItem.poolIndex);
            }
            break;
            case 1:
            {
                ImageItem imageItem = (ImageItem)item;
                this.listener.OnImageData(imageItem.pixels, imageItem.width, imageItem.height, imageItem.flags,
                        imageItem.pixels.length);
                this.imagePool.recycle(imageItem.poolIndex);
            }
            break;
            default:
                break;
        }

        return 1;
    }

    @Override
    public void run()  {
        // When nothing was dispatched, waits 10 ms before polling again instead of spinning.
        while(!this.stopped)
        {
            int ret = dispatchNext();
            if(ret <= 0)
            {
                try{
                    Thread.sleep(10);
                }catch (InterruptedException e)
                {

                }

            }
        }
        // Cleared as the final step, so stopWorker's wait loop can tell the worker has finished.
        this.active = false;
    }


    synchronized  MediaItem pollItem()
    {

        if(pending.size() > 0)
            return pending.poll();

        return null;
    }
   /**
    * Rejects negative sizes and sizes larger than the source array or a slot; for example, 2048
    * exceeds the 1024-byte slots. Data is also dropped when all ten slots are taken. It returns 0
    * in every case.
    */
   synchronized  int enqueueAudio(byte[] buf, int size, int flags)
   {
       if (size < 0 || size > buf.length || size > audioPool.bufferSize)
       {
           return 0;
       }
       int new_buf = audioPool.acquire(size);

           if (new_buf != -1) {
               AudioItem item = new AudioItem();

               item.size = size;
               item.flags = flags;
               item.data = audioPool.buffers[new_buf].data;
               item.poolIndex = new_buf;
               System.arraycopy(buf, 0, item.data, 0, size);
               pending.offer(item);
           }

       return 0;
   }
   /**
    * Queues only while five or fewer items are pending, so a slow listener causes frames to be
    * dropped rather than backlogged. The size is computed as a long: 640x480 gives 460800 bytes,
    * which fits a slot. Returns 1 when queued and 0 when dropped.
    */
   synchronized  int enqueueImage(byte[] buf, int width, int height, int flags)
   {
       int ret = 0;
       long frameSize = (long) width * height * 3 / 2;
       if(pending.size() <= 5 && frameSize >= 0
               && frameSize <= buf.length && frameSize <= imagePool.bufferSize)
       {
           int size  = (int) frameSize;
           int new_buf = imagePool.acquire(size);
           if (new_buf != -1) {
               ImageItem item = new ImageItem();
               item.width = width;
               item.height = height;
               item.flags = flags;
               item.poolIndex = new_buf;
               item.pixels = imagePool.buffers[new_buf].data;
               System.arraycopy(buf, 0, item.pixels, 0, size);
               pending.offer(item);
               ret = 1;
           }
       }

       return ret;
   }
   /**
    * Clearing before the listener is set keeps items from an earlier run away from the new
    * listener.
    */
   int startWorker(StreamCallback l)
   {
       clearQueue();
       listener = l;
       active = true;
       stopped = false;
       worker = new Thread(this);
       worker.start();
       return 0;
   }
    /**
     * pending is emptied without recycling. The slots it held are freed by the pool reset in the
     * next startWorker's clearQueue.
     */
    int stopWorker()
    {
        stopped = true;
        try {
            worker.join();
            while (this.active)
                Thread.sleep(10);
        }
        catch (InterruptedException e)
        {

        }

        pending.clear();
        return 0;
    }
    /**
     * Recycles each queued item's slot, then resets both pools. The reset also frees slots whose
     * items were polled but never recycled.
     */
    int clearQueue()
    {
        while(true)
        {
            MediaItem item =  pollItem();
            if(item == null)
                break;
            switch(item.GetType())
            {
                case 0:
                {
                    AudioItem audioItem = (AudioItem)item;
                    audioPool.recycle(audioItem.poolIndex);
                }
                break;
                case 1:
                {
                    ImageItem imageItem = (ImageItem)item;
                    imagePool.recycle(imageItem.poolIndex);
                }
                default:
                    break;
            }
        }
        audioPool.reset();
        imagePool.reset();

        return 0;
    }

    public class BufferPool {
        private int count;
        private PoolBuffer[] buffers = null;
        private int bufferSize = 0;

        BufferPool(int size) {
            bufferSize = size;
        }

        /**
         * Allocates all slots up front, so enqueueing never allocates large arrays.
         */
        int allocate(int n) {
            count = n;
            buffers = new PoolBuffer[n];
            for (int i = 0; i < count; i++) {
                buffers[i] = new PoolBuffer();
                buffers[i].allocate(bufferSize);
            }

            return 0;
        }

        int releaseAll() {
            for (int i = 0; i < count; i++) {
                buffers[i].free();
            }
            count = 0;
            buffers = null;
            return 0;
        }

        /**
         * Returns the first free index, marking it in use, or -1 when every slot is taken.
         * buf_size is not consulted, because all slots share bufferSize.
         */
        int acquire(int buf_size) {
            for (int i = 0; i < count; i++) {
                if (!buffers[i].inUse) {
                    buffers[i].inUse = true;
                    return i;
                }
            }
            return -1;
        }

        /**
         * Ids outside 0..count-1, such as -1, are ignored.
         */
        int recycle(int buf_id) {
            if (buf_id >= 0 && buf_id < count) {
                if (buffers[buf_id].inUse == true)
                    buffers[buf_id].inUse = false;
            }
            return 0;
        }

        int reset() {
            for (int i = 0; i < count; i++) {
                buffers[i].inUse = false;
            }
            return 0;
        }

        public class PoolBuffer {
            public byte[] data = null;
            public int index = 0;
            public boolean inUse = false;

            int allocate(int size) {
                data = new byte[size];

                return 0;
            }

            int free() {
                data = null;
                return 0;
            }
        }
    }


    public class AudioItem implements MediaItem
    {
        private byte[] data;
        private int size;
        private int flags;
        private int poolIndex;
        @Override
        public int GetType() {return  0;}
    }
    public class ImageItem implements MediaItem
    {
        private byte[] pixels;
        private int width;
        private int height;
        private int flags;
        private int poolIndex;
        @Override
        public int GetType() {return  1;}
    }


}
