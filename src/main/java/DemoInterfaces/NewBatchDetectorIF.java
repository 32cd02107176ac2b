package DemoInterfaces;

//A detector of recipe changes and new batches of one line
public interface NewBatchDetectorIF {
}
