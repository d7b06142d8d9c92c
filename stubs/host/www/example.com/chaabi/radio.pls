[playlist]
NumberOfEntries=1
File1=http://stream.example.com:8000/live
Title1=Radio Chaabi - Live
Length1=-1
Version=2
