/*
 * Holds upload tasks in memory, ignores any task whose id was queued before, and starts the
 * service that matches each added task's type.
 */
package co.quarevio.imc.upload_service;

import android.content.Context;
import android.content.Intent;

import com.squareup.tape.InMemoryObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;

import java.util.ArrayList;

public class UploadTaskQueue extends TaskQueue<UploadTask> {
	private static final String FILENAME = "image_upload_task_queue";

	private final Context context;
	/**
	 * Ids are only ever added, never removed, so a task with an id already seen is ignored for the
	 * life of this queue, even after that task has left the queue.
	 */
	private final ArrayList<String> listOfIds = new ArrayList<String>();
	
	private void startService(UploadTask.UploadTaskType serviceType) {
		if (serviceType == UploadTask.UploadTaskType.INCIDENT) {
			context.startService(new Intent(context, IncidentUploadTaskService.class));
		} else if (serviceType == UploadTask.UploadTaskType.MEDIA) {
			context.startService(new Intent(context, MediaUploadTaskService.class));
		}
	}

	private UploadTaskQueue(ObjectQueue<UploadTask> delegate, Context context) {
		super(delegate);
		this.context = context;
		// A queue that already holds tasks starts the incident service.
		if (size() > 0) { startService(UploadTask.UploadTaskType.INCIDENT); }
	}

	@Override
	public void add(UploadTask entry) {
		// Ignore tasks that were already queued once
		if (!listOfIds.contains(entry.getId())) {
			listOfIds.add(entry.getId());
			
			super.add(entry);
			startService(entry.getType());
		}
	}

	@Override
	public void remove() {
		super.remove();
	}

	public static UploadTaskQueue create(Context context) {
		InMemoryObjectQueue<UploadTask> delegate = new InMemoryObjectQueue<UploadTask>();
		return new UploadTaskQueue(delegate, context);
	}
}
